package tachiyomi.domain.category.anime.interactor

import tachiyomi.domain.entries.anime.repository.AnimeRepository

/** Puts an entry in exactly the given categories. */
class SetAnimeCategories(private val animeRepository: AnimeRepository) {

    suspend fun await(animeId: Long, categoryIds: List<Long>) = animeRepository.setAnimeCategories(animeId, categoryIds)
}
