/*
 * Hands an EpisodeUpdate to EpisodeRepository.update unchanged. The update's id chooses the row.
 */
package tachiyomi.domain.items.episode.interactor

import tachiyomi.domain.items.episode.model.EpisodeUpdate
import tachiyomi.domain.items.episode.repository.EpisodeRepository

class UpdateEpisode(private val episodeRepository: EpisodeRepository) {

    suspend fun await(episodeUpdate: EpisodeUpdate) = episodeRepository.update(episodeUpdate)
}
