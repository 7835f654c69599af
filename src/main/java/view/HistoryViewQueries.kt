/*
 * Runs two read queries over the historyView view and turns each row's eleven columns into
 * caller-chosen objects or into History and GetLatestHistory records. Both queries read columns by
 * position 0 to 10 and decode readAt through the history adapter's last_readAdapter. The search
 * query is a private inner Query subclass that binds the search text only when it executes. Both
 * queries name the history, mangas and chapters tables, so listeners are told when any of them
 * changes.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlinx.datetime.Instant

public class HistoryViewQueries(
  driver: SqlDriver,
  private val historyAdapter: data.History.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * The mapper gets columns in SELECT order. A SQL NULL in any column other than thumbnailUrl or
   * readAt throws through !!, while a NULL readAt reaches the mapper as null.
   */
  public fun <T : Any> history(query: String, mapper: (
    id: Long,
    mangaId: Long,
    chapterId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    cover_last_modified: Long,
    chapterNumber: Double,
    readAt: Instant?,
    readDuration: Long,
  ) -> T): Query<T> = HistoryQuery(query) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)?.let { historyAdapter.last_readAdapter.decode(it) },
      cursor.getLong(10)!!
    )
  }

  /**
   * Builds a History from each row, keeping the column order of the generic overload.
   */
  public fun history(query: String): Query<History> = history(query) { id, mangaId, chapterId,
      title, thumbnailUrl, source, favorite, cover_last_modified, chapterNumber, readAt,
      readDuration ->
    History(
      id,
      mangaId,
      chapterId,
      title,
      thumbnailUrl,
      source,
      favorite,
      cover_last_modified,
      chapterNumber,
      readAt,
      readDuration
    )
  }

  /**
   * Yields at most one row, the one with the largest readAt above zero, so the query result is
   * empty when nothing has been read.
   */
  public fun <T : Any> getLatestHistory(mapper: (
    id: Long,
    mangaId: Long,
    chapterId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    cover_last_modified: Long,
    chapterNumber: Double,
    readAt: Instant?,
    readDuration: Long,
  ) -> T): Query<T> = Query(1_335_091_209, arrayOf("history", "mangas", "chapters"), driver,
      "historyView.sq", "getLatestHistory", """
  |SELECT
  |id,
  |mangaId,
  |chapterId,
  |title,
  |thumbnailUrl,
  |source,
  |favorite,
  |cover_last_modified,
  |chapterNumber,
  |readAt,
  |readDuration
  |FROM historyView
  |WHERE historyView.readAt > 0
  |ORDER BY readAt DESC
  |LIMIT 1
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getDouble(8)!!,
      cursor.getLong(9)?.let { historyAdapter.last_readAdapter.decode(it) },
      cursor.getLong(10)!!
    )
  }

  /**
   * Wraps the single latest row in a GetLatestHistory.
   */
  public fun getLatestHistory(): Query<GetLatestHistory> = getLatestHistory { id, mangaId,
      chapterId, title, thumbnailUrl, source, favorite, cover_last_modified, chapterNumber,
      readAt, readDuration ->
    GetLatestHistory(
      id,
      mangaId,
      chapterId,
      title,
      thumbnailUrl,
      source,
      favorite,
      cover_last_modified,
      chapterNumber,
      readAt,
      readDuration
    )
  }

  /**
   * The query property holds the raw search text, which is bound on every execute.
   */
  private inner class HistoryQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * These table names must match the ones used in getLatestHistory so both queries refresh on
     * the same changes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("history", "mangas", "chapters", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("history", "mangas", "chapters", listener = listener)
    }

    /**
     * Keeps rows whose chapterId equals maxReadAtChapterId and whose lowercased title contains the
     * bound text anywhere. For example, "one" matches "someone". The trailing 1 is the count of
     * bound parameters.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_322_715_042, """
    |SELECT
    |id,
    |mangaId,
    |chapterId,
    |title,
    |thumbnailUrl,
    |source,
    |favorite,
    |cover_last_modified,
    |chapterNumber,
    |readAt,
    |readDuration
    |FROM historyView
    |WHERE historyView.readAt > 0
    |AND maxReadAtChapterId = historyView.chapterId
    |AND lower(historyView.title) LIKE ('%' || ? || '%')
    |ORDER BY readAt DESC
    """.trimMargin(), mapper, 1) {
      // Index 0 fills the only ? placeholder.
      bindString(0, query)
    }

    override fun toString(): String = "historyView.sq:history"
  }
}
