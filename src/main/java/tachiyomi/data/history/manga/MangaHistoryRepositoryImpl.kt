/*
 * Reads and writes manga reading history through the manga database handler. getMangaHistory gives
 * a flow over the history view, filtered by the query string. The other reads are one-shot: the
 * latest entry, the total read duration and the history of one manga. History rows come through
 * mapHistoryWithRelations, which adds the manga's cover data. The resets keep rows, while
 * deleteAllMangaHistory removes them.
 */
package tachiyomi.data.history.manga

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant
import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.domain.entries.manga.model.MangaCover
import tachiyomi.domain.history.manga.model.MangaHistory
import tachiyomi.domain.history.manga.model.MangaHistoryUpdate
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository

class MangaHistoryRepositoryImpl(private val handler: MangaDatabaseHandler) : MangaHistoryRepository {

    override fun getMangaHistory(query: String): Flow<List<MangaHistoryWithRelations>> =
        handler.subscribeToList { historyViewQueries.history(query, ::mapHistoryWithRelations) }

    /**
     * This gives null when the view yields no latest entry, and it uses the same mapper as the
     * history flow.
     */
    override suspend fun getLastMangaHistory(): MangaHistoryWithRelations? =
        handler.awaitOneOrNull { historyViewQueries.getLatestHistory(::mapHistoryWithRelations) }

    /**
     * awaitOne expects exactly one row from the duration query and throws if there is none.
     */
    override suspend fun getTotalReadDuration(): Long = handler.awaitOne { historyQueries.getReadDuration() }

    /**
     * The constructor reference maps each row, so the columns must line up with the MangaHistory
     * parameters.
     */
    override suspend fun getHistoryByMangaId(mangaId: Long): List<MangaHistory> =
        handler.awaitList { historyQueries.getHistoryByMangaId(mangaId, ::MangaHistory) }

    /** The row stays with a read time of 0, which the history list leaves out. */
    override suspend fun resetMangaHistory(historyId: Long) {
        handler.await { historyQueries.resetHistoryById(historyId) }
    }

    /**
     * This resets every history row of one manga, picked by manga id rather than by history row
     * id.
     */
    override suspend fun resetHistoryByMangaId(mangaId: Long) {
        handler.await { historyQueries.resetHistoryByMangaId(mangaId) }
    }

    /**
     * A failed delete is reported as false, while the resets and upsert let exceptions through.
     */
    override suspend fun deleteAllMangaHistory(): Boolean =
        runCatching { handler.await { historyQueries.removeAllHistory() } }.isSuccess

    override suspend fun upsertMangaHistory(historyUpdate: MangaHistoryUpdate) {
        // Unlike the anime upsert, this also passes the duration of the reading session along with
        // the chapter id and read time.
        handler.await {
            historyQueries.upsert(historyUpdate.chapterId, historyUpdate.readAt, historyUpdate.sessionReadDuration)
        }
    }
}

/**
 * The parameters follow the view's column order, because the function is passed as the mapper. The
 * read duration goes through unchanged, and the cover fields form a MangaCover keyed by the manga
 * id.
 */
private fun mapHistoryWithRelations(
    id: Long,
    mangaId: Long,
    chapterId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    coverLastModified: Long,
    chapterNumber: Double,
    readAt: Instant?,
    readDuration: Long,
) = MangaHistoryWithRelations(
    id = id,
    mangaId = mangaId,
    chapterId = chapterId,
    title = title,
    chapterNumber = chapterNumber,
    readAt = readAt,
    readDuration = readDuration,
    coverData = MangaCover(mangaId, source, favorite, thumbnailUrl, coverLastModified),
)
