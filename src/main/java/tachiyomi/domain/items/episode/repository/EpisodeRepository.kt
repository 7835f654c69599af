package tachiyomi.domain.items.episode.repository

import tachiyomi.domain.items.episode.model.Episode
import tachiyomi.domain.items.episode.model.EpisodeUpdate

interface EpisodeRepository {

    suspend fun getEpisodeByAnimeId(animeId: Long): List<Episode>

    /** Inserts the episodes and returns them with their new ids. */
    suspend fun addAll(episodes: List<Episode>): List<Episode>

    suspend fun update(episodeUpdate: EpisodeUpdate)
}
