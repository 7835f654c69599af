/*
 * Reads and writes the history table of per-chapter reading records through a SQLDelight driver,
 * mapping the stored Long in last_read to an Instant with the adapter in both directions. Two
 * lookup queries return history rows joined to chapters, selected either by manga id or by chapter
 * URL, and a third sums all read time. The write methods reset last_read to 0, delete rows, or
 * insert-or-update one row per chapter. Each write awaits the driver and then notifies listeners
 * of "history", so live Query objects built here re-run and see the new rows.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlinx.datetime.Instant

public class HistoryQueries(
  driver: SqlDriver,
  private val historyAdapter: History.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Columns are read by index in the SELECT order (_id, chapter_id, last_read, time_read); only
   * last_read may be null, and a null stays null instead of being decoded.
   */
  public fun <T : Any> getHistoryByMangaId(mangaId: Long, mapper: (
    _id: Long,
    chapter_id: Long,
    last_read: Instant?,
    time_read: Long,
  ) -> T): Query<T> = GetHistoryByMangaIdQuery(mangaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)?.let { historyAdapter.last_readAdapter.decode(it) },
      cursor.getLong(3)!!
    )
  }

  public fun getHistoryByMangaId(mangaId: Long): Query<History> = getHistoryByMangaId(mangaId) {
      _id, chapter_id, last_read, time_read ->
    History(
      _id,
      chapter_id,
      last_read,
      time_read
    )
  }

  public fun <T : Any> getHistoryByChapterUrl(chapterUrl: String, mapper: (
    _id: Long,
    chapter_id: Long,
    last_read: Instant?,
    time_read: Long,
  ) -> T): Query<T> = GetHistoryByChapterUrlQuery(chapterUrl) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)?.let { historyAdapter.last_readAdapter.decode(it) },
      cursor.getLong(3)!!
    )
  }

  public fun getHistoryByChapterUrl(chapterUrl: String): Query<History> =
      getHistoryByChapterUrl(chapterUrl) { _id, chapter_id, last_read, time_read ->
    History(
      _id,
      chapter_id,
      last_read,
      time_read
    )
  }

  /**
   * coalesce turns the NULL that sum gives over an empty table into 0, so the non-null read of
   * column 0 holds even with no history.
   */
  public fun getReadDuration(): Query<Long> = Query(589429774, arrayOf("history"), driver,
      "history.sq", "getReadDuration",
      "SELECT coalesce(sum(time_read), 0)\nFROM history") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reset "last read" for a single chapter.
   */
  public suspend fun resetHistoryById(historyId: Long): Long {
    val result = driver.execute(-1040977111, """
    |UPDATE history
    |SET last_read = 0
    |WHERE _id = ?
    """.trimMargin(), 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, historyId)
    }.await()
    // Listeners are told only after the update has been awaited, so any query they re-run sees
    // last_read already set to 0.
    notifyQueries(-1040977111) { emit ->
      emit("history")
    }
    return result
  }

  /**
   * Reset "last read" for all chapters based on manga ID.
   */
  public suspend fun resetHistoryByMangaId(mangaId: Long): Long {
    // The subquery walks mangas to chapters to history to collect every history id for the manga;
    // the Long returned is what the driver reports for the statement, the affected row count in
    // SQLDelight drivers.
    val result = driver.execute(1111188129, """
    |UPDATE history
    |SET last_read = 0
    |WHERE _id IN (
    |    SELECT H._id
    |    FROM mangas M
    |    INNER JOIN chapters C
    |    ON M._id = C.manga_id
    |    INNER JOIN history H
    |    ON C._id = H.chapter_id
    |    WHERE M._id = ?
    |)
    """.trimMargin(), 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }.await()
    notifyQueries(1111188129) { emit ->
      emit("history")
    }
    return result
  }

  public suspend fun removeAllHistory(): Long {
    val result = driver.execute(505172169, """DELETE FROM history""", 0).await()
    notifyQueries(505172169) { emit ->
      emit("history")
    }
    return result
  }

  public suspend fun removeResettedHistory(): Long {
    // A last_read of 0 is the value both reset methods write, so this deletes exactly the rows
    // they marked, plus any other row stored with 0.
    val result = driver.execute(-835739590, """
    |DELETE FROM history
    |WHERE last_read = 0
    """.trimMargin(), 0).await()
    notifyQueries(-835739590) { emit ->
      emit("history")
    }
    return result
  }

  public suspend fun upsert(
    chapterId: Long,
    readAt: Instant?,
    time_read: Long,
  ): Long {
    // The insert values and the update clause each need their own placeholders, hence six
    // bindings. On a clash on chapter_id, last_read is overwritten while time_read accumulates: a
    // stored 300 plus a call with 120 gives 420.
    val result = driver.execute(445846817, """
    |INSERT INTO history(chapter_id, last_read, time_read)
    |VALUES (?, ?, ?)
    |ON CONFLICT(chapter_id)
    |DO UPDATE
    |SET
    |    last_read = ?,
    |    time_read = time_read + ?
    |WHERE chapter_id = ?
    """.trimMargin(), 6) {
      // The Instant is encoded once and bound twice; a null readAt binds NULL to last_read in both
      // the insert and the update.
      val readAt_ = readAt?.let { historyAdapter.last_readAdapter.encode(it) }
      var parameterIndex = 0
      bindLong(parameterIndex++, chapterId)
      bindLong(parameterIndex++, readAt_)
      bindLong(parameterIndex++, time_read)
      bindLong(parameterIndex++, readAt_)
      bindLong(parameterIndex++, time_read)
      bindLong(parameterIndex++, chapterId)
    }.await()
    notifyQueries(445846817) { emit ->
      emit("history")
    }
    return result
  }

  private inner class GetHistoryByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * The query also watches chapters because its join and its manga_id filter read that table, so
     * chapter changes can alter the result.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("history", "chapters", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("history", "chapters", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1483866664, """
    |SELECT
    |H._id,
    |H.chapter_id,
    |H.last_read,
    |H.time_read
    |FROM history H
    |JOIN chapters C
    |ON H.chapter_id = C._id
    |WHERE C.manga_id = ? AND C._id = H.chapter_id
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    override fun toString(): String = "history.sq:getHistoryByMangaId"
  }

  private inner class GetHistoryByChapterUrlQuery<out T : Any>(
    public val chapterUrl: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("history", "chapters", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("history", "chapters", listener = listener)
    }

    /**
     * The URL is bound as a string and matched exactly against chapters.url; every history row of
     * every matching chapter is returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1242519287, """
    |SELECT
    |H._id,
    |H.chapter_id,
    |H.last_read,
    |H.time_read
    |FROM history H
    |JOIN chapters C
    |ON H.chapter_id = C._id
    |WHERE C.url = ? AND C._id = H.chapter_id
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, chapterUrl)
    }

    override fun toString(): String = "history.sq:getHistoryByChapterUrl"
  }
}
