package eu.kanade.domain.entries.anime.interactor

import tachiyomi.domain.entries.anime.interactor.AnimeFetchInterval
import tachiyomi.domain.entries.anime.model.AnimeUpdate
import tachiyomi.domain.entries.anime.repository.AnimeRepository

class UpdateAnime(
    private val animeRepository: AnimeRepository,
    private val fetchInterval: AnimeFetchInterval,
) {

    /** Adds the anime to the library or takes it out; dateAdded is set when it goes in. */
    suspend fun awaitUpdateFavorite(animeId: Long, favorite: Boolean): Boolean {
        val dateAdded = if (favorite) System.currentTimeMillis() else 0L
        return animeRepository.updateAnime(AnimeUpdate(id = animeId, favorite = favorite, dateAdded = dateAdded))
    }
}
