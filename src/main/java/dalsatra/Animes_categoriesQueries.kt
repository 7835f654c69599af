/*
 * Runs suspending writes on the animes_categories link table through the shared SqlDriver, then
 * notifies listeners of each touched table so their queries re-run.
 */
package dalsatra

import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class Animes_categoriesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Resolves to the driver's affected-row count; the numeric identifier keys the prepared
   * statement and matches its notifyQueries call.
   */
  public suspend fun insert(animeId: Long, categoryId: Long): Long = driver.execute(1_399_932_755,
      """
  |INSERT INTO animes_categories(anime_id, category_id)
  |VALUES (?, ?)
  """.trimMargin(), 2) {
    var parameterIndex = 0
    bindLong(parameterIndex++, animeId)
    bindLong(parameterIndex++, categoryId)
  }.await().also {
      notifyQueries(1_399_932_755) { emit ->
        emit("animes")
        emit("animes_categories")
      }
    }

  public suspend fun deleteAnimeCategoryByAnimeId(animeId: Long): Long = driver.execute(299_197_323,
      """
  |DELETE FROM animes_categories
  |WHERE anime_id = ?
  """.trimMargin(), 1) {
    var parameterIndex = 0
    bindLong(parameterIndex++, animeId)
  }.await().also {
      // Emits only animes_categories, whereas insert also emits animes.
      notifyQueries(299_197_323) { emit ->
        emit("animes_categories")
      }
    }
}
