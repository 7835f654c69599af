/*
 * Adapts reading history from the gateway to the domain history repository, read-only. Both read
 * methods call gateway.history() on each use and turn entries into MangaHistoryWithRelations
 * records with placeholder ids, chapter number -1.0, zero read duration and a cover built from the
 * entry's source id and thumbnail url. Write, reset and total-duration calls return fixed empty,
 * zero or false results and keep no state.
 */
package tachiyomi.webapp.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Instant
import tachiyomi.domain.entries.manga.model.MangaCover
import tachiyomi.domain.history.manga.model.MangaHistory
import tachiyomi.domain.history.manga.model.MangaHistoryUpdate
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository
import tachiyomi.webapp.api.Gateway

class GatewayMangaHistoryRepository(
    private val gateway: Gateway,
) : MangaHistoryRepository {

    override fun getMangaHistory(query: String): Flow<List<MangaHistoryWithRelations>> = flow {
        // A blank query keeps every entry, and any other query keeps titles that contain it,
        // ignoring case. All ids come from the position in the filtered list, so an entry at index
        // 2 unfiltered becomes 0 when it is the only match. A readAt of zero or less gives null,
        // and a non-numeric sourceId gives -1.
        val list = gateway.history()
            .filter { query.isBlank() || it.title.contains(query, ignoreCase = true) }
            .mapIndexed { idx, h ->
                MangaHistoryWithRelations(
                    id = idx.toLong(),
                    mangaId = idx.toLong(),
                    chapterId = idx.toLong(),
                    title = h.title,
                    chapterNumber = -1.0,
                    readAt = if (h.readAt > 0) Instant.fromEpochMilliseconds(h.readAt) else null,
                    readDuration = 0,
                    coverData = MangaCover(
                        mangaId = idx.toLong(),
                        sourceId = h.sourceId.toLongOrNull() ?: -1,
                        isMangaFavorite = false,
                        url = h.thumbnailUrl,
                        lastModified = 0,
                    ),
                )
            }
        emit(list)
    }
    override suspend fun getLastMangaHistory(): MangaHistoryWithRelations? {
        // Picks the entry with the largest readAt, or returns null on empty history; all ids here
        // are 0.
        val h = gateway.history().maxByOrNull { it.readAt } ?: return null
        return MangaHistoryWithRelations(
            id = 0,
            mangaId = 0,
            chapterId = 0,
            title = h.title,
            chapterNumber = -1.0,
            readAt = if (h.readAt > 0) Instant.fromEpochMilliseconds(h.readAt) else null,
            readDuration = 0,
            coverData = MangaCover(
                mangaId = 0,
                sourceId = h.sourceId.toLongOrNull() ?: -1,
                isMangaFavorite = false,
                url = h.thumbnailUrl,
                lastModified = 0,
            ),
        )
    }
    override suspend fun getTotalReadDuration(): Long = 0L
    override suspend fun getHistoryByMangaId(mangaId: Long): List<MangaHistory> =
        emptyList()
    override suspend fun resetMangaHistory(historyId: Long) { /* noop */ }
    override suspend fun resetHistoryByMangaId(mangaId: Long) { /* noop */ }
    /**
     * Returns false because nothing is deleted.
     */
    override suspend fun deleteAllMangaHistory(): Boolean = false
    override suspend fun upsertMangaHistory(historyUpdate: MangaHistoryUpdate) { /* noop */ }
}
