/*
 * Looks up one anime by id and passes the repository's nullable result through unchanged.
 */
package tachiyomi.domain.entries.anime.interactor

import tachiyomi.domain.entries.anime.model.Anime
import tachiyomi.domain.entries.anime.repository.AnimeRepository

class GetAnime(private val animeRepository: AnimeRepository) {

    suspend fun await(id: Long): Anime? = animeRepository.getAnimeById(id)
}
