/*
 * Lists manga categories as domain Category values and inserts new ones through the manga database
 * handler, giving back the id of each new row.
 */
package tachiyomi.data.category.manga

import app.cash.sqldelight.async.coroutines.awaitAsOne
import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.domain.category.manga.repository.MangaCategoryRepository
import tachiyomi.domain.category.model.Category

class MangaCategoryRepositoryImpl(private val handler: MangaDatabaseHandler) : MangaCategoryRepository {

    /**
     * The mapper ignores the fifth column of each row, so only id, name, order and flags reach the
     * domain model.
     */
    override suspend fun getAll(): List<Category> =
        handler.awaitList { categoriesQueries.getCategories { id, name, order, flags, _ -> Category(id, name, order, flags) } }

    /**
     * The row id is read back in the same transaction as the insert, so it belongs to the category
     * just written.
     */
    override suspend fun insert(category: Category): Long = handler.await(inTransaction = true) {
        categoriesQueries.insert(category.name, category.order, category.flags)
        categoriesQueries.selectLastInsertedRowId().awaitAsOne()
    }
}
