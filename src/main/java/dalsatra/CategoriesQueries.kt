/*
 * Reads and writes the categories table through the SqlDriver. getCategories maps each row, in
 * sort order, through a caller-supplied mapper. insert binds three values and awaits the
 * affected-row count, then notifies the "categories" table, so live queries registered on it, such
 * as getCategories, run again.
 */
package dalsatra

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * The anime categories: read them in sort order and add new ones.
 */
public class CategoriesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 4 follow the SELECT column order. Each !! makes a NULL in any column throw
   * when its row is mapped.
   */
  public fun <T : Any> getCategories(mapper: (
    _id: Long,
    name: String,
    sort: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = Query(-1_583_410_822, arrayOf("categories"), driver, "categories.sq",
      "getCategories", """
  |SELECT categories._id, categories.name, categories.sort, categories.flags, categories.hidden
  |FROM categories
  |ORDER BY sort
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getCategories(): Query<Categories> = getCategories(::Categories)

  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-264_117_935, driver,
      "categories.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the driver's affected-row count; hidden takes its default 0.
   */
  public suspend fun insert(
    name: String,
    `order`: Long,
    flags: Long,
  ): Long = driver.execute(1_046_772_318, """
      |INSERT INTO categories(name, sort, flags)
      |VALUES (?, ?, ?)
      """.trimMargin(), 3) {
        // Bind indexes start at 0 and must match the ? placeholders in order: name, sort, flags.
        var parameterIndex = 0
        bindString(parameterIndex++, name)
        bindLong(parameterIndex++, `order`)
        bindLong(parameterIndex++, flags)
      }.await()
      .also {
        // This runs only after await returns, so listeners re-query once the row is written.
        notifyQueries(1_046_772_318) { emit ->
          emit("categories")
        }
      }
}
