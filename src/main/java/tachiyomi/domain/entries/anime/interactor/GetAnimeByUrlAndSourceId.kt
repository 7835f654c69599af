/*
 * Finds an anime by URL and source id and passes the repository's nullable result through
 * unchanged.
 */
package tachiyomi.domain.entries.anime.interactor

import tachiyomi.domain.entries.anime.model.Anime
import tachiyomi.domain.entries.anime.repository.AnimeRepository

class GetAnimeByUrlAndSourceId(private val animeRepository: AnimeRepository) {

    suspend fun await(url: String, sourceId: Long): Anime? = animeRepository.getAnimeByUrlAndSourceId(url, sourceId)
}
