/*
 * Reads and changes the excluded_scanlators table, which pairs a manga id with scanlator names,
 * through a SqlDriver with suspending writes. After each write, the code notifies listeners on the
 * excluded_scanlators table name. The query object registers its listeners on that same name, so
 * an observed lookup re-runs after every insert or remove. In each statement, values are bound in
 * placeholder order, starting at index 0.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Excluded_scanlatorsQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Each row yields the single scanlator column, and the !! throws if the driver returns null for
   * it.
   */
  public fun getExcludedScanlatorsByMangaId(mangaId: Long): Query<String> = GetExcludedScanlatorsByMangaIdQuery(mangaId) { cursor ->
    cursor.getString(0)!!
  }

  public suspend fun insert(mangaId: Long, scanlator: String): Long {
    val result = driver.execute(-440499558, """
        |INSERT INTO excluded_scanlators(manga_id, scanlator)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, mangaId)
          bindString(parameterIndex++, scanlator)
        }.await()
    notifyQueries(-440499558) { emit ->
      emit("excluded_scanlators")
    }
    return result
  }

  public suspend fun remove(mangaId: Long, scanlators: Collection<String>): Long {
    // The IN list is sized to the collection: remove(5, listOf("A", "B")) builds two placeholders
    // and binds 3 values in turn, 5, then A, then B.
    val scanlatorIndexes = createArguments(count = scanlators.size)
    // A null identifier keeps this statement out of the driver's cache, because its text changes
    // with the collection size.
    val result = driver.execute(null, """
        |DELETE FROM excluded_scanlators
        |WHERE manga_id = ?
        |AND scanlator IN $scanlatorIndexes
        """.trimMargin(), 1 + scanlators.size) {
          var parameterIndex = 0
          bindLong(parameterIndex++, mangaId)
          scanlators.forEach {
            bindString(parameterIndex++, it)
          }
        }.await()
    notifyQueries(-191317915) { emit ->
      emit("excluded_scanlators")
    }
    return result
  }

  private inner class GetExcludedScanlatorsByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener): Unit = driver.addListener("excluded_scanlators",
        listener = listener)

    override fun removeListener(listener: Listener): Unit = driver.removeListener("excluded_scanlators",
        listener = listener)

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
      -267385077,
      """
      |SELECT scanlator
      |FROM excluded_scanlators
      |WHERE manga_id = ?
      """.trimMargin(),
      mapper,
      1
    ) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    override fun toString(): String = "excluded_scanlators.sq:getExcludedScanlatorsByMangaId"
  }
}
