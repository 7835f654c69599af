/*
 * Returns every anime category from AnimeCategoryRepository.getAll and passes the list through
 * unchanged.
 */
package tachiyomi.domain.category.anime.interactor

import tachiyomi.domain.category.anime.repository.AnimeCategoryRepository
import tachiyomi.domain.category.model.Category

class GetAnimeCategories(private val categoryRepository: AnimeCategoryRepository) {

    suspend fun await(): List<Category> = categoryRepository.getAll()
}
