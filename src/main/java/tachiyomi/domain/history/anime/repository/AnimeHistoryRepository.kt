/*
 * Declares anime viewing-history storage: a title-filtered Flow for display, the rows of one
 * anime, removal of one row, of one anime's rows or of everything, and recording a viewing by
 * upsert.
 */
package tachiyomi.domain.history.anime.repository

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.history.anime.model.AnimeHistory
import tachiyomi.domain.history.anime.model.AnimeHistoryUpdate
import tachiyomi.domain.history.anime.model.AnimeHistoryWithRelations

interface AnimeHistoryRepository {

    /** The last seen episode of each entry whose title contains [query], newest first. */
    fun getAnimeHistory(query: String): Flow<List<AnimeHistoryWithRelations>>

    suspend fun getHistoryByAnimeId(animeId: Long): List<AnimeHistory>

    suspend fun resetAnimeHistory(historyId: Long)

    suspend fun resetHistoryByAnimeId(animeId: Long)

    /**
     * Only this removal reports success.
     */
    suspend fun deleteAllAnimeHistory(): Boolean

    suspend fun upsertAnimeHistory(historyUpdate: AnimeHistoryUpdate)
}
