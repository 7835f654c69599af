/*
 * Reads and writes the sources table through a SqlDriver. findAll and findOne each build a Query
 * whose mapper reads columns 0, 1 and 2 as _id, lang and name, and each has an overload that maps
 * straight to Sources. upsert inserts a row or updates an existing one, then notifies listeners
 * registered on "sources". findOne relies on a private inner Query subclass that registers its
 * listeners with the driver under that same table name, so an upsert prompts it to re-run.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class SourcesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * The caller's mapper receives the three columns. The !! calls assert that each column is
   * non-null, so a null in any of them throws during mapping.
   */
  fun <T : Any> findAll(mapper: (
    _id: Long,
    lang: String,
    name: String,
  ) -> T): Query<T> = Query(-1769033262, arrayOf("sources"), driver, "sources.sq", "findAll", """
  |SELECT sources._id, sources.lang, sources.name
  |FROM sources
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  fun findAll(): Query<Sources> = findAll { _id, lang, name ->
    Sources(
      _id,
      lang,
      name
    )
  }

  fun <T : Any> findOne(id: Long, mapper: (
    _id: Long,
    lang: String,
    name: String,
  ) -> T): Query<T> = FindOneQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  fun findOne(id: Long): Query<Sources> = findOne(id) { _id, lang, name ->
    Sources(
      _id,
      lang,
      name
    )
  }

  /**
   * Binds six parameters in SQL order: id, lang and name for VALUES, then lang and name again for
   * SET, then id for WHERE. For example, id 5, lang "en" and name "X" bind 5, "en", "X", "en",
   * "X", 5 and produce WHERE _id = 5. A null id switches the comparison to IS, because = NULL
   * never matches. Since the SQL text differs between the two cases, execute gets a null
   * identifier instead of one fixed statement id.
   */
  suspend fun upsert(
    id: Long?,
    lang: String,
    name: String,
  ): Long = driver.execute(null, """
        |INSERT INTO sources(_id, lang, name)
        |VALUES (?, ?, ?)
        |ON CONFLICT(_id)
        |DO UPDATE
        |SET
        |    lang = ?,
        |    name = ?
        |WHERE _id ${if (id == null) "IS" else "="} ?
        """.trimMargin(), 6) {
    var parameterIndex = 0
    bindLong(parameterIndex++, id)
    bindString(parameterIndex++, lang)
    bindString(parameterIndex++, name)
    bindString(parameterIndex++, lang)
    bindString(parameterIndex++, name)
    bindLong(parameterIndex++, id)
  }.await().also {
      notifyQueries(-1145032891) { emit ->
        emit("sources")
      }
    }

  /**
   * Keeps the id so that every execution of this query binds the same value.
   */
  private inner class FindOneQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering under "sources", the table that upsert emits, ties this query to writes made by
     * upsert.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("sources", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("sources", listener = listener)
    }

    /**
     * Runs each time the query is executed, binding the stored id as its single parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1769019753, """
    |SELECT sources._id, sources.lang, sources.name
    |FROM sources
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "sources.sq:findOne"
  }
}
