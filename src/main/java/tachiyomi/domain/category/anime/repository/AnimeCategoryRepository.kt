package tachiyomi.domain.category.anime.repository

import tachiyomi.domain.category.model.Category

interface AnimeCategoryRepository {

    suspend fun getAll(): List<Category>

    /** Inserts a category by name, order and flags; returns the new id. */
    suspend fun insert(category: Category): Long
}
