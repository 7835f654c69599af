/*
 * Reads, inserts and updates episode rows through the anime database handler, turning each
 * generated Episodes row into a domain Episode with toEpisode. addAll inserts in one transaction
 * and pairs each insert with a last-row-id read, so the result keeps input order and carries the
 * new ids.
 */
package tachiyomi.data.items.episode

import app.cash.sqldelight.async.coroutines.awaitAsOne
import dalsatra.Episodes
import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.domain.items.episode.model.Episode
import tachiyomi.domain.items.episode.model.EpisodeUpdate
import tachiyomi.domain.items.episode.repository.EpisodeRepository

class EpisodeRepositoryImpl(private val handler: AnimeDatabaseHandler) : EpisodeRepository {

    override suspend fun getEpisodeByAnimeId(animeId: Long): List<Episode> =
        handler.awaitList { episodesQueries.getEpisodesByAnimeId(animeId) }.map(::toEpisode)

    override suspend fun addAll(episodes: List<Episode>): List<Episode> = handler.await(inTransaction = true) {
        episodes.map {
            // Writes version 1, no summary or preview URL, and fillermark false, since Episode
            // carries none of these.
            episodesQueries.insert(
                it.animeId, it.url, it.name, it.scanlator, it.seen, it.bookmark, it.lastSecondSeen, it.totalSeconds,
                it.episodeNumber, it.sourceOrder, it.dateFetch, it.dateUpload, version = 1, summary = null,
                previewUrl = null, fillermark = false,
            )
            // Reads the id right after its own insert. Reading it once after the loop would give
            // every episode the last id.
            it.copy(id = episodesQueries.selectLastInsertedRowId().awaitAsOne())
        }
    }

    override suspend fun update(episodeUpdate: EpisodeUpdate) {
        handler.await {
            with(episodeUpdate) {
                // animeId, url, version, isSyncing, summary, previewUrl and fillermark get null
                // because EpisodeUpdate lacks them; episodeId chooses the row.
                episodesQueries.update(
                    animeId = null, url = null, name = name, scanlator = scanlator, seen = seen, bookmark = bookmark,
                    lastSecondSeen = lastSecondSeen, totalSeconds = totalSeconds, episodeNumber = episodeNumber,
                    sourceOrder = sourceOrder, dateFetch = dateFetch, dateUpload = dateUpload, version = null,
                    isSyncing = null, summary = null, previewUrl = null, fillermark = null, episodeId = id,
                )
            }
        }
    }
}

private fun toEpisode(e: Episodes) = Episode(
    id = e._id, animeId = e.anime_id, url = e.url, name = e.name, scanlator = e.scanlator, seen = e.seen,
    bookmark = e.bookmark, lastSecondSeen = e.last_second_seen, totalSeconds = e.total_seconds,
    episodeNumber = e.episode_number, sourceOrder = e.source_order, dateFetch = e.date_fetch,
    dateUpload = e.date_upload,
)
