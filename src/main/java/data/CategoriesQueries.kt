/*
 * Gives typed access to the categories table and its link table mangas_categories over a
 * suspending SQL driver. Each read method returns a Query whose cursor lambda reads five columns
 * by position (id, name, sort exposed as order, flags, hidden) and passes them to a caller mapper,
 * and each overload without a mapper wraps those values in a row class. Write methods run one
 * statement, await it, then notify listeners registered on the touched table names so that live
 * queries re-run. Reads that take an argument use private inner Query classes that keep the bound
 * value and register listeners for every table their SQL reads.
 */
package data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CategoriesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * The mapper gets the columns in SELECT order, and every column goes through !!, so a NULL in
   * any of them throws NullPointerException when the row is read. An unknown id yields no row
   * rather than an error.
   */
  public fun <T : Any> getCategory(id: Long, mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = GetCategoryQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * The lambda parameter is named id_ so it does not shadow the method's id argument.
   */
  public fun getCategory(id: Long): Query<Categories> = getCategory(id) { id_, name, order,
      flags, hidden ->
    Categories(
      id_,
      name,
      order,
      flags,
      hidden
    )
  }

  /**
   * Returns all categories in ascending sort order. The leading number identifies this statement
   * to the driver, and the Query listens only on "categories". The alias `order` is
   * backtick-quoted because ORDER is an SQL keyword.
   */
  public fun <T : Any> getCategories(mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = Query(-168022088, arrayOf("categories"), driver, "categories.sq",
      "getCategories",
      """
      |SELECT
      |_id AS id,
      |name,
      |sort AS `order`,
      |flags,
      |hidden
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

  public fun getCategories(): Query<GetCategories> = getCategories { id, name, order, flags, hidden
    ->
    GetCategories(
      id,
      name,
      order,
      flags,
      hidden
    )
  }

  /**
   * Keeps only rows whose hidden equals exactly 0, so a row with hidden 1 or any other nonzero
   * value is left out.
   */
  public fun <T : Any> getVisibleCategories(mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = Query(-403637486, arrayOf("categories"), driver, "categories.sq",
      "getVisibleCategories",
      """
      |SELECT
      |_id AS id,
      |name,
      |sort AS `order`,
      |flags,
      |hidden
      |FROM categories
      |WHERE hidden = 0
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

  public fun getVisibleCategories(): Query<GetVisibleCategories> = getVisibleCategories { id, name,
      order, flags, hidden ->
    GetVisibleCategories(
      id,
      name,
      order,
      flags,
      hidden
    )
  }

  /**
   * Returns the categories linked to the manga through mangas_categories. The SQL has no ORDER BY,
   * so row order is up to the database, and each matching link row yields one result row.
   */
  public fun <T : Any> getCategoriesByMangaId(mangaId: Long, mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = GetCategoriesByMangaIdQuery(mangaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getCategoriesByMangaId(mangaId: Long): Query<GetCategoriesByMangaId> =
      getCategoriesByMangaId(mangaId) { id, name, order, flags, hidden ->
    GetCategoriesByMangaId(
      id,
      name,
      order,
      flags,
      hidden
    )
  }

  /**
   * Same join as getCategoriesByMangaId, but also drops linked categories whose hidden is nonzero.
   */
  public fun <T : Any> getVisibleCategoriesByMangaId(mangaId: Long, mapper: (
    id: Long,
    name: String,
    order: Long,
    flags: Long,
    hidden: Long,
  ) -> T): Query<T> = GetVisibleCategoriesByMangaIdQuery(mangaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  public fun getVisibleCategoriesByMangaId(mangaId: Long): Query<GetVisibleCategoriesByMangaId> =
      getVisibleCategoriesByMangaId(mangaId) { id, name, order, flags, hidden ->
    GetVisibleCategoriesByMangaId(
      id,
      name,
      order,
      flags,
      hidden
    )
  }

  /**
   * This query registers no table listeners. SQLite's last_insert_rowid() reports the most recent
   * insert on the same connection, so run it right after insert on that connection, for example
   * inside the same transaction.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1640027151,
      driver, "categories.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()")
      { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Leaves hidden out of the column list, so new rows take that column's default. Returns the
   * affected-row count that the driver reports.
   */
  public suspend fun insert(
    name: String,
    `order`: Long,
    flags: Long,
  ): Long {
    // The same identifier is passed to notifyQueries below, which ties the statement to its
    // notification.
    val result = driver.execute(329023443, """
        |INSERT INTO categories(name, sort, flags)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          // Bind indices start at 0 and must follow the order of the ? placeholders in the SQL.
          var parameterIndex = 0
          bindString(parameterIndex++, name)
          bindLong(parameterIndex++, `order`)
          bindLong(parameterIndex++, flags)
        }.await()
    // Notification runs only after await, so re-run queries see the inserted row.
    notifyQueries(329023443) { emit ->
      emit("categories")
    }
    return result
  }

  /**
   * Returns 0 when no row has the given id.
   */
  public suspend fun delete(categoryId: Long): Long {
    val result = driver.execute(177357509, """
        |DELETE FROM categories
        |WHERE _id = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, categoryId)
        }.await()
    // Notifies mangas_categories as well as categories, so queries listening on either table
    // re-run.
    notifyQueries(177357509) { emit ->
      emit("categories")
      emit("mangas_categories")
    }
    return result
  }

  /**
   * Each nullable argument goes through coalesce, so null keeps the current value. For example,
   * update(null, 5, null, null, 3) changes only the sort of row 3. Listeners are notified even
   * when every value argument is null.
   */
  public suspend fun update(
    name: String?,
    `order`: Long?,
    flags: Long?,
    hidden: Long?,
    categoryId: Long,
  ): Long {
    val result = driver.execute(673969635, """
        |UPDATE categories
        |SET name = coalesce(?, name),
        |    sort = coalesce(?, sort),
        |    flags = coalesce(?, flags),
        |    hidden = coalesce(?, hidden)
        |WHERE _id = ?
        """.trimMargin(), 5) {
          var parameterIndex = 0
          bindString(parameterIndex++, name)
          bindLong(parameterIndex++, `order`)
          bindLong(parameterIndex++, flags)
          bindLong(parameterIndex++, hidden)
          bindLong(parameterIndex++, categoryId)
        }.await()
    notifyQueries(673969635) { emit ->
      emit("categories")
    }
    return result
  }

  /**
   * The statement has no WHERE clause, so every category row gets the new flags. A null value
   * leaves all flags unchanged.
   */
  public suspend fun updateAllFlags(value: Long?): Long {
    val result = driver.execute(834349161, """
        |UPDATE categories SET
        |flags = coalesce(?, flags)
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, value)
        }.await()
    notifyQueries(834349161) { emit ->
      emit("categories")
    }
    return result
  }

  /**
   * Keeps the bound id so that each execute call re-binds it, and listens only on "categories".
   */
  private inner class GetCategoryQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("categories", listener = listener)
    }

    /**
     * LIMIT 1 caps the result at one row even if several rows matched.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2010996122, """
    |SELECT categories._id, categories.name, categories.sort, categories.flags, categories.hidden
    |FROM categories
    |WHERE _id = ?
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "categories.sq:getCategory"
  }

  /**
   * Listens on both tables because the join result changes when either categories or links change.
   */
  private inner class GetCategoriesByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("categories", "mangas_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("categories", "mangas_categories", listener = listener)
    }

    /**
     * The inner JOIN drops categories that have no link row for this manga.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-30860608, """
    |SELECT
    |C._id AS id,
    |C.name,
    |C.sort AS `order`,
    |C.flags,
    |C.hidden
    |FROM categories C
    |JOIN mangas_categories MC
    |ON C._id = MC.category_id
    |WHERE MC.manga_id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    override fun toString(): String = "categories.sq:getCategoriesByMangaId"
  }

  /**
   * Same listening as the unfiltered variant, because hidden changes arrive through the categories
   * table.
   */
  private inner class GetVisibleCategoriesByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("categories", "mangas_categories", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("categories", "mangas_categories", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(490370214, """
    |SELECT
    |C._id AS id,
    |C.name,
    |C.sort AS `order`,
    |C.flags,
    |C.hidden
    |FROM categories C
    |JOIN mangas_categories MC
    |ON C._id = MC.category_id
    |WHERE MC.manga_id = ? AND C.hidden = 0
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    /**
     * Labels the query as "file:name" when it is printed.
     */
    override fun toString(): String = "categories.sq:getVisibleCategoriesByMangaId"
  }
}
