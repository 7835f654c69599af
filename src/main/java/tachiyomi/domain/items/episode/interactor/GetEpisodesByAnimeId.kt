/*
 * Lists an anime's episodes straight from EpisodeRepository, with no sorting or filtering added
 * here.
 */
package tachiyomi.domain.items.episode.interactor

import tachiyomi.domain.items.episode.model.Episode
import tachiyomi.domain.items.episode.repository.EpisodeRepository

class GetEpisodesByAnimeId(private val episodeRepository: EpisodeRepository) {

    suspend fun await(animeId: Long): List<Episode> = episodeRepository.getEpisodeByAnimeId(animeId)
}
