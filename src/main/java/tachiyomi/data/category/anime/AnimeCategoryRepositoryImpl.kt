/*
 * Reads all anime categories and adds new ones through the anime database handler. Each category
 * row becomes a domain Category, and an insert returns the row id the database gave the new
 * category.
 */
package tachiyomi.data.category.anime

import app.cash.sqldelight.async.coroutines.awaitAsOne
import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.domain.category.anime.repository.AnimeCategoryRepository
import tachiyomi.domain.category.model.Category

class AnimeCategoryRepositoryImpl(private val handler: AnimeDatabaseHandler) : AnimeCategoryRepository {

    /**
     * The query's fifth column is dropped, because Category is built only from id, name, order and
     * flags.
     */
    override suspend fun getAll(): List<Category> =
        handler.awaitList { categoriesQueries.getCategories { id, name, order, flags, _ -> Category(id, name, order, flags) } }

    /**
     * The insert and the read of the last row id share one transaction, so the id returned is that
     * of this category's row.
     */
    override suspend fun insert(category: Category): Long = handler.await(inTransaction = true) {
        categoriesQueries.insert(category.name, category.order, category.flags)
        categoriesQueries.selectLastInsertedRowId().awaitAsOne()
    }
}
