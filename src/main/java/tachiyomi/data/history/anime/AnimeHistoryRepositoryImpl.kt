/*
 * Reads and writes anime watch history through the anime database handler. getAnimeHistory returns
 * a flow over the history view, filtered by the query string. Each of its rows is built by
 * mapHistoryWithRelations into an entry that carries the anime's cover data. The other methods are
 * one-shot suspending calls. The resets keep rows, while deleteAllAnimeHistory clears them.
 */
package tachiyomi.data.history.anime

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant
import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.domain.entries.anime.model.AnimeCover
import tachiyomi.domain.history.anime.model.AnimeHistory
import tachiyomi.domain.history.anime.model.AnimeHistoryUpdate
import tachiyomi.domain.history.anime.model.AnimeHistoryWithRelations
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository

class AnimeHistoryRepositoryImpl(private val handler: AnimeDatabaseHandler) : AnimeHistoryRepository {

    override fun getAnimeHistory(query: String): Flow<List<AnimeHistoryWithRelations>> =
        handler.subscribeToList { animehistoryViewQueries.animehistory(query, ::mapHistoryWithRelations) }

    /**
     * Each row is built straight into AnimeHistory through its constructor reference, so the
     * query's columns must match its parameters in order.
     */
    override suspend fun getHistoryByAnimeId(animeId: Long): List<AnimeHistory> =
        handler.awaitList { animehistoryQueries.getHistoryByAnimeId(animeId, ::AnimeHistory) }

    /** The row stays with a seen time of 0, which the history list leaves out. */
    override suspend fun resetAnimeHistory(historyId: Long) {
        handler.await { animehistoryQueries.resetAnimeHistoryById(historyId) }
    }

    /**
     * Unlike resetAnimeHistory, this picks rows by anime id rather than by history row id.
     */
    override suspend fun resetHistoryByAnimeId(animeId: Long) {
        handler.await { animehistoryQueries.resetHistoryByAnimeId(animeId) }
    }

    /**
     * Only this write turns a failure into false. The reset and upsert calls let exceptions reach
     * the caller.
     */
    override suspend fun deleteAllAnimeHistory(): Boolean =
        runCatching { handler.await { animehistoryQueries.removeAllHistory() } }.isSuccess

    /**
     * Only the episode id and the seen time are passed, and the query decides whether to add a row
     * or change one.
     */
    override suspend fun upsertAnimeHistory(historyUpdate: AnimeHistoryUpdate) {
        handler.await { animehistoryQueries.upsert(historyUpdate.episodeId, historyUpdate.seenAt) }
    }
}

/**
 * The parameters are taken in the view's column order, since the function is handed over as the
 * row mapper. Thumbnail, source, favorite and cover time go into an AnimeCover keyed by the anime
 * id.
 */
private fun mapHistoryWithRelations(
    id: Long,
    animeId: Long,
    episodeId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    coverLastModified: Long,
    episodeNumber: Double,
    seenAt: Instant?,
) = AnimeHistoryWithRelations(
    id = id,
    animeId = animeId,
    episodeId = episodeId,
    title = title,
    episodeNumber = episodeNumber,
    seenAt = seenAt,
    coverData = AnimeCover(animeId, source, favorite, thumbnailUrl, coverLastModified),
)
