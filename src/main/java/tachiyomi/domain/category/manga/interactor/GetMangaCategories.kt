/*
 * Returns every manga category from MangaCategoryRepository.getAll and passes the list through
 * unchanged.
 */
package tachiyomi.domain.category.manga.interactor

import tachiyomi.domain.category.manga.repository.MangaCategoryRepository
import tachiyomi.domain.category.model.Category

class GetMangaCategories(private val categoryRepository: MangaCategoryRepository) {

    suspend fun await(): List<Category> = categoryRepository.getAll()
}
