/*
 * Runs the writes on the mangas_categories link table through a SqlDriver, in the suspending
 * transacter it extends. Each write binds its parameters from zero, awaits the Long the driver
 * returns, and then notifies the listeners of each table it touches so that observing queries are
 * told to re-run.
 */
package data

import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver

class Mangas_categoriesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  suspend fun insert(mangaId: Long, categoryId: Long): Long = driver.execute(-1440379085, """
  |INSERT INTO mangas_categories(manga_id, category_id)
  |VALUES (?, ?)
  """.trimMargin(), 2) {
    var parameterIndex = 0
    bindLong(parameterIndex++, mangaId)
    bindLong(parameterIndex++, categoryId)
  }.await().also {
      // The insert also emits "mangas", so queries registered on the mangas table learn of the new
      // category link as well.
      notifyQueries(-1440379085) { emit ->
        emit("mangas")
        emit("mangas_categories")
      }
    }

  suspend fun deleteMangaCategoryByMangaId(mangaId: Long): Long = driver.execute(129211243,
      """
  |DELETE FROM mangas_categories
  |WHERE manga_id = ?
  """.trimMargin(), 1) {
    var parameterIndex = 0
    bindLong(parameterIndex++, mangaId)
  }.await().also {
      // The delete notifies only listeners on mangas_categories, not those on mangas.
      notifyQueries(129211243) { emit ->
        emit("mangas_categories")
      }
    }
}
