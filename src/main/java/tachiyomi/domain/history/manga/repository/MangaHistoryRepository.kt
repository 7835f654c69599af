/*
 * Declares manga reading-history storage: a title-filtered Flow for display, the latest row, the
 * total read time, the rows of one manga, removal of one row, of one manga's rows or of
 * everything, and recording a read by upsert.
 */
package tachiyomi.domain.history.manga.repository

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.history.manga.model.MangaHistory
import tachiyomi.domain.history.manga.model.MangaHistoryUpdate
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations

interface MangaHistoryRepository {

    /** The last read chapter of each entry whose title contains [query], newest first. */
    fun getMangaHistory(query: String): Flow<List<MangaHistoryWithRelations>>

    suspend fun getLastMangaHistory(): MangaHistoryWithRelations?

    suspend fun getTotalReadDuration(): Long

    suspend fun getHistoryByMangaId(mangaId: Long): List<MangaHistory>

    suspend fun resetMangaHistory(historyId: Long)

    suspend fun resetHistoryByMangaId(mangaId: Long)

    /**
     * Only this removal reports success.
     */
    suspend fun deleteAllMangaHistory(): Boolean

    suspend fun upsertMangaHistory(historyUpdate: MangaHistoryUpdate)
}
