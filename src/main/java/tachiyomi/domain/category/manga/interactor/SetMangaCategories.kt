package tachiyomi.domain.category.manga.interactor

import tachiyomi.domain.entries.manga.repository.MangaRepository

/** Puts an entry in exactly the given categories. */
class SetMangaCategories(private val mangaRepository: MangaRepository) {

    suspend fun await(mangaId: Long, categoryIds: List<Long>) = mangaRepository.setMangaCategories(mangaId, categoryIds)
}
