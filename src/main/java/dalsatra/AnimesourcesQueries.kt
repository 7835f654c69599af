/*
 * Runs SQL against the animesources table through a SqlDriver. The read methods return Query
 * objects that map each row's id, language and name, either through a caller's mapper or into
 * Animesources. The suspending upsert inserts a row or updates the one with the same id. After the
 * write, upsert notifies listeners on the animesources table, so live queries registered on it
 * re-run.
 */
package dalsatra

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AnimesourcesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Each column is read with a non-null assertion, so a null in any of the three columns makes
   * mapping throw.
   */
  public fun <T : Any> findAll(mapper: (_id: Long, lang: String, name: String) -> T): Query<T> =
      Query(-1826392314, arrayOf("animesources"), driver, "animesources.sq", "findAll",
      "SELECT animesources._id, animesources.lang, animesources.name" + "\n" +
      "FROM animesources") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun findAll(): Query<Animesources> = findAll({ _id, lang, name ->
    Animesources(
      _id,
      lang,
      name
    )
  })

  /**
   * The query runs through FindOneQuery bound to this id; with no matching row the query yields
   * nothing.
   */
  public fun <T : Any> findOne(id: Long, mapper: (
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

  public fun findOne(id: Long): Query<Animesources> = findOne(id) { _id_, lang, name ->
    Animesources(
      _id_,
      lang,
      name
    )
  }

  public suspend fun upsert(
    id: Long?,
    lang: String,
    name: String,
  ): Long {
    // A null id has to be compared with IS, since "= NULL" never matches
    val result = driver.execute(null, """
        |INSERT INTO animesources(_id, lang, name)
        |VALUES (?, ?, ?)
        |ON CONFLICT(_id)
        |DO UPDATE
        |SET
        |    lang = ?,
        |    name = ?
        |WHERE _id ${ if (id == null) "IS" else "=" } ?
        """.trimMargin(), 6) {
          // Six parameters bind in statement order: id, lang and name for the insert, the same
          // lang and name for the update, then id again for the WHERE.
          var parameterIndex = 0
          bindLong(parameterIndex++, id)
          bindString(parameterIndex++, lang)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, lang)
          bindString(parameterIndex++, name)
          bindLong(parameterIndex++, id)
        }.await()
    // This runs only after the awaited write, so listeners re-query once the row is stored.
    notifyQueries(-1146883183) { emit ->
      emit("animesources")
    }
    return result
  }

  /**
   * Listeners register on the whole table, so a change to any row re-runs this query, not only a
   * change to the row with this id.
   */
  private inner class FindOneQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("animesources", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animesources", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1826378805, """
    |SELECT animesources._id, animesources.lang, animesources.name
    |FROM animesources
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "animesources.sq:findOne"
  }
}
