/*
 * Reads and writes rows of the manga_sync table through a SqlDriver. The three read methods return
 * lazy Query objects: each cursor row's 14 columns are passed positionally to a caller mapper, and
 * each has an overload that builds Manga_sync instead. The suspend write methods (delete, insert,
 * update) await the driver, then notify listeners on "manga_sync", so any Query observing that
 * table re-runs. The two parameterised reads use private inner Query subclasses that hold their
 * argument and bind it on every execution.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class Manga_syncQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 13 follow the SELECT column order, so the list and the getters must change
   * together. Every column except library_id (index 4) is read with !!, so a NULL in any other
   * column throws when the row is mapped. The integer identifies this statement to the driver, and
   * the "manga_sync" table array is what change listeners subscribe to.
   */
  public fun <T : Any> getTracks(mapper: (
    _id: Long,
    manga_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_chapter_read: Double,
    total_chapters: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    private_: Boolean,
  ) -> T): Query<T> = Query(1_015_786_042, arrayOf("manga_sync"), driver, "manga_sync.sq", "getTracks",
      """
      |SELECT manga_sync._id, manga_sync.manga_id, manga_sync.sync_id, manga_sync.remote_id, manga_sync.library_id, manga_sync.title, manga_sync.last_chapter_read, manga_sync.total_chapters, manga_sync.status, manga_sync.score, manga_sync.remote_url, manga_sync.start_date, manga_sync.finish_date, manga_sync.private
      |FROM manga_sync
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getBoolean(13)!!
    )
  }

  /**
   * Hands the mapped values to Manga_sync in the same positional order, so the constructor's
   * parameter order must match the column order.
   */
  public fun getTracks(): Query<Manga_sync> = getTracks { _id, manga_id, sync_id, remote_id,
      library_id, title, last_chapter_read, total_chapters, status, score, remote_url, start_date,
      finish_date, private_ ->
    Manga_sync(
      _id,
      manga_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_chapter_read,
      total_chapters,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Filters on the _id key, so the result holds at most one row. Nothing runs until the returned
   * Query is executed.
   */
  public fun <T : Any> getTrackById(id: Long, mapper: (
    _id: Long,
    manga_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_chapter_read: Double,
    total_chapters: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    private_: Boolean,
  ) -> T): Query<T> = GetTrackByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getBoolean(13)!!
    )
  }

  /**
   * Same lookup as the generic overload, with the row mapped to Manga_sync.
   */
  public fun getTrackById(id: Long): Query<Manga_sync> = getTrackById(id) { _id, manga_id, sync_id,
      remote_id, library_id, title, last_chapter_read, total_chapters, status, score, remote_url,
      start_date, finish_date, private_ ->
    Manga_sync(
      _id,
      manga_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_chapter_read,
      total_chapters,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Filters on manga_id, so the result can hold any number of rows, including none.
   */
  public fun <T : Any> getTracksByMangaId(mangaId: Long, mapper: (
    _id: Long,
    manga_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_chapter_read: Double,
    total_chapters: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    private_: Boolean,
  ) -> T): Query<T> = GetTracksByMangaIdQuery(mangaId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getBoolean(13)!!
    )
  }

  /**
   * Same lookup as the generic overload, with the rows mapped to Manga_sync.
   */
  public fun getTracksByMangaId(mangaId: Long): Query<Manga_sync> = getTracksByMangaId(mangaId) {
      _id, manga_id, sync_id, remote_id, library_id, title, last_chapter_read, total_chapters,
      status, score, remote_url, start_date, finish_date, private_ ->
    Manga_sync(
      _id,
      manga_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_chapter_read,
      total_chapters,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Deletes the rows matching both mangaId and syncId, and returns the count the driver reports
   * for the statement.
   */
  public suspend fun delete(mangaId: Long, syncId: Long): Long {
    val result = driver.execute(-156_430_225, """
        |DELETE FROM manga_sync
        |WHERE manga_id = ? AND sync_id = ?
        """.trimMargin(), 2) {
          // Bind indexes start at 0 and must follow the placeholder order: mangaId fills manga_id
          // and syncId fills sync_id.
          var parameterIndex = 0
          bindLong(parameterIndex++, mangaId)
          bindLong(parameterIndex++, syncId)
        }.await()
    // Listeners are notified even when no row matched and nothing was deleted.
    notifyQueries(-156_430_225) { emit ->
      emit("manga_sync")
    }
    return result
  }

  /**
   * _id is left out of the column list, so the database assigns it. The new _id is not read back;
   * the return value is the driver's result for the statement.
   */
  public suspend fun insert(
    mangaId: Long,
    syncId: Long,
    remoteId: Long,
    libraryId: Long?,
    title: String,
    lastChapterRead: Double,
    totalChapters: Long,
    status: Long,
    score: Double,
    remoteUrl: String,
    startDate: Long,
    finishDate: Long,
    private_: Boolean,
  ): Long {
    // The 13 passed to the driver must equal both the placeholder count and the number of binds
    // below.
    val result = driver.execute(-4_764_291, """
        |INSERT INTO manga_sync(manga_id,sync_id,remote_id,library_id,title,last_chapter_read,total_chapters,status,score,remote_url,start_date,finish_date,private)
        |VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 13) {
          var parameterIndex = 0
          bindLong(parameterIndex++, mangaId)
          bindLong(parameterIndex++, syncId)
          bindLong(parameterIndex++, remoteId)
          // A null libraryId is bound as is, so library_id is stored as NULL.
          bindLong(parameterIndex++, libraryId)
          bindString(parameterIndex++, title)
          bindDouble(parameterIndex++, lastChapterRead)
          bindLong(parameterIndex++, totalChapters)
          bindLong(parameterIndex++, status)
          bindDouble(parameterIndex++, score)
          bindString(parameterIndex++, remoteUrl)
          bindLong(parameterIndex++, startDate)
          bindLong(parameterIndex++, finishDate)
          bindBoolean(parameterIndex++, private_)
        }.await()
    notifyQueries(-4_764_291) { emit ->
      emit("manga_sync")
    }
    return result
  }

  /**
   * Each column is wrapped in coalesce(?, column), so a null argument keeps the stored value. For
   * example, title = "X" with all other optional arguments null and id = 5 changes only the title
   * of row 5. As a result, this method cannot clear library_id back to NULL.
   */
  public suspend fun update(
    mangaId: Long?,
    syncId: Long?,
    mediaId: Long?,
    libraryId: Long?,
    title: String?,
    lastChapterRead: Double?,
    totalChapter: Long?,
    status: Long?,
    score: Double?,
    trackingUrl: String?,
    startDate: Long?,
    finishDate: Long?,
    private_: Boolean?,
    id: Long,
  ): Long {
    // Returns the driver's count, which is 0 when no row has the given _id.
    val result = driver.execute(340_181_901, """
        |UPDATE manga_sync
        |SET
        |    manga_id = coalesce(?, manga_id),
        |    sync_id = coalesce(?, sync_id),
        |    remote_id = coalesce(?, remote_id),
        |    library_id = coalesce(?, library_id),
        |    title = coalesce(?, title),
        |    last_chapter_read = coalesce(?, last_chapter_read),
        |    total_chapters = coalesce(?, total_chapters),
        |    status = coalesce(?, status),
        |    score = coalesce(?, score),
        |    remote_url = coalesce(?, remote_url),
        |    start_date = coalesce(?, start_date),
        |    finish_date = coalesce(?, finish_date),
        |    private = coalesce(?, private)
        |WHERE _id = ?
        """.trimMargin(), 14) {
          var parameterIndex = 0
          bindLong(parameterIndex++, mangaId)
          bindLong(parameterIndex++, syncId)
          // The argument names differ from the columns they fill: mediaId sets remote_id,
          // totalChapter sets total_chapters and trackingUrl sets remote_url.
          bindLong(parameterIndex++, mediaId)
          bindLong(parameterIndex++, libraryId)
          bindString(parameterIndex++, title)
          bindDouble(parameterIndex++, lastChapterRead)
          bindLong(parameterIndex++, totalChapter)
          bindLong(parameterIndex++, status)
          bindDouble(parameterIndex++, score)
          bindString(parameterIndex++, trackingUrl)
          bindLong(parameterIndex++, startDate)
          bindLong(parameterIndex++, finishDate)
          bindBoolean(parameterIndex++, private_)
          // id is bound last because the WHERE placeholder is the 14th.
          bindLong(parameterIndex++, id)
        }.await()
    notifyQueries(340_181_901) { emit ->
      emit("manga_sync")
    }
    return result
  }

  /**
   * An inner class, so it can reach the outer driver. It keeps id so the same value is bound every
   * time the query runs or re-runs.
   */
  private inner class GetTrackByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registering on "manga_sync" ties this query to the notifyQueries calls in delete, insert and
     * update.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("manga_sync", listener = listener)
    }

    /**
     * Must mirror addListener with the same table name, or the listener stays registered on the
     * driver.
     */
    override fun removeListener(listener: Listener) {
      driver.removeListener("manga_sync", listener = listener)
    }

    /**
     * The mapper given here is the library's cursor-walking function, which wraps the row mapper
     * passed to the constructor. The 1 is the placeholder count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_058_931_509, """
    |SELECT manga_sync._id, manga_sync.manga_id, manga_sync.sync_id, manga_sync.remote_id, manga_sync.library_id, manga_sync.title, manga_sync.last_chapter_read, manga_sync.total_chapters, manga_sync.status, manga_sync.score, manga_sync.remote_url, manga_sync.start_date, manga_sync.finish_date, manga_sync.private
    |FROM manga_sync
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    /**
     * This label is what the query shows in logs and debugging output.
     */
    override fun toString(): String = "manga_sync.sq:getTrackById"
  }

  /**
   * Same structure as GetTrackByIdQuery, but it keeps and binds mangaId for a manga_id filter.
   */
  private inner class GetTracksByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Subscribes to the table, so a change to any track row re-runs this query, not only changes
     * to rows for this mangaId.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("manga_sync", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("manga_sync", listener = listener)
    }

    /**
     * The single placeholder is the manga_id filter, bound from the stored mangaId on every
     * execution.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_246_866_818, """
    |SELECT manga_sync._id, manga_sync.manga_id, manga_sync.sync_id, manga_sync.remote_id, manga_sync.library_id, manga_sync.title, manga_sync.last_chapter_read, manga_sync.total_chapters, manga_sync.status, manga_sync.score, manga_sync.remote_url, manga_sync.start_date, manga_sync.finish_date, manga_sync.private
    |FROM manga_sync
    |WHERE manga_id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    override fun toString(): String = "manga_sync.sq:getTracksByMangaId"
  }
}
