/*
 * Reads one manga's chapters and inserts or partly updates chapter rows through a SqlDriver. The
 * single read is an inner Query subclass that listens on chapters. A private reader turns each
 * cursor row, by position, into the mapper's 15 arguments. The insert and the update bind their
 * values by a running index and then announce the chapters table, which makes that read re-run.
 * The SELECT's column order, the reader and the Chapters constructor must stay aligned.
 */
package data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Chapter reads and writes on the chapters table. Every write calls notifyQueries with the tables
 * it touches, so listening queries re-run after it completes.
 */
public class ChaptersQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Every chapter of one manga, in no fixed order.
   */
  public fun <T : Any> getChaptersByMangaId(mangaId: Long, mapper: (
    _id: Long,
    manga_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    read: Boolean,
    bookmark: Boolean,
    last_page_read: Long,
    chapter_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
  ) -> T): Query<T> = GetChaptersByMangaIdQuery(mangaId) { cursor -> chapters(cursor, mapper) }

  /**
   * The Chapters constructor serves as the mapper because its parameters follow the reader's
   * column order.
   */
  public fun getChaptersByMangaId(mangaId: Long): Query<Chapters> =
      getChaptersByMangaId(mangaId, ::Chapters)

  /**
   * last_insert_rowid() is per connection, so run it on the same connection and right after insert
   * to get that row's _id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-1_320_688_412, driver,
      "chapters.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds one chapter and returns the driver's row count. last_modified_at and is_syncing start
   * at 0.
   */
  public suspend fun insert(
    mangaId: Long,
    url: String,
    name: String,
    scanlator: String?,
    read: Boolean,
    bookmark: Boolean,
    lastPageRead: Long,
    chapterNumber: Double,
    sourceOrder: Long,
    dateFetch: Long,
    dateUpload: Long,
    version: Long,
  ): Long = driver.execute(1_560_842_919, """
      |INSERT INTO chapters(manga_id, url, name, scanlator, read, bookmark, last_page_read, chapter_number, source_order, date_fetch, date_upload, last_modified_at, version, is_syncing)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0)
      """.trimMargin(), 12) {
        // Binds from index 0 upward. Twelve values fill the twelve placeholders, since
        // last_modified_at and is_syncing are literal zeros in the SQL.
        var parameterIndex = 0
        bindLong(parameterIndex++, mangaId)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, name)
        bindString(parameterIndex++, scanlator)
        // The driver's Boolean binding stores read and bookmark as integers.
        bindBoolean(parameterIndex++, read)
        bindBoolean(parameterIndex++, bookmark)
        bindLong(parameterIndex++, lastPageRead)
        // A chapter number such as 7.5 is stored exactly as a REAL.
        bindDouble(parameterIndex++, chapterNumber)
        bindLong(parameterIndex++, sourceOrder)
        bindLong(parameterIndex++, dateFetch)
        bindLong(parameterIndex++, dateUpload)
        // version takes index 11 because the literal 0 for last_modified_at, which sits between
        // date_upload and version, has no placeholder.
        bindLong(parameterIndex++, version)
      }.await()
      .also {
        // Emits chapters after await, so every GetChaptersByMangaIdQuery re-runs, whichever manga
        // the new row belongs to.
        notifyQueries(1_560_842_919) { emit ->
          emit("chapters")
        }
      }

  /**
   * Partial update of the row whose _id is chapterId. A null argument keeps the current value
   * through coalesce, so this can never set scanlator to NULL.
   */
  public suspend fun update(
    mangaId: Long?,
    url: String?,
    name: String?,
    scanlator: String?,
    read: Boolean?,
    bookmark: Boolean?,
    lastPageRead: Long?,
    chapterNumber: Double?,
    sourceOrder: Long?,
    dateFetch: Long?,
    dateUpload: Long?,
    version: Long?,
    isSyncing: Long?,
    chapterId: Long,
  ): Long = driver.execute(-902_317_745, """
      |UPDATE chapters
      |SET manga_id = coalesce(?, manga_id),
      |    url = coalesce(?, url),
      |    name = coalesce(?, name),
      |    scanlator = coalesce(?, scanlator),
      |    read = coalesce(?, read),
      |    bookmark = coalesce(?, bookmark),
      |    last_page_read = coalesce(?, last_page_read),
      |    chapter_number = coalesce(?, chapter_number),
      |    source_order = coalesce(?, source_order),
      |    date_fetch = coalesce(?, date_fetch),
      |    date_upload = coalesce(?, date_upload),
      |    version = coalesce(?, version),
      |    is_syncing = coalesce(?, is_syncing)
      |WHERE _id = ?
      """.trimMargin(), 14) {
        // Thirteen SET placeholders come first, then chapterId, making the 14 values given to
        // execute.
        var parameterIndex = 0
        bindLong(parameterIndex++, mangaId)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, name)
        // A null scanlator binds NULL, which coalesce replaces with the stored value.
        bindString(parameterIndex++, scanlator)
        bindBoolean(parameterIndex++, read)
        bindBoolean(parameterIndex++, bookmark)
        bindLong(parameterIndex++, lastPageRead)
        bindDouble(parameterIndex++, chapterNumber)
        bindLong(parameterIndex++, sourceOrder)
        bindLong(parameterIndex++, dateFetch)
        bindLong(parameterIndex++, dateUpload)
        bindLong(parameterIndex++, version)
        // is_syncing can be changed here although insert fixes it at 0. last_modified_at is not in
        // the SET list and stays as it is.
        bindLong(parameterIndex++, isSyncing)
        // chapterId fills the WHERE placeholder at index 13. An unknown id matches nothing, and
        // the call returns 0.
        bindLong(parameterIndex++, chapterId)
      }.await()
      .also {
        // Emits chapters whatever the returned count, so listeners re-run even when no row
        // matched.
        notifyQueries(-902_317_745) { emit ->
          emit("chapters")
        }
      }

  /**
   * Reads the 15 chapters columns of the cursor's row, in table order, into [mapper].
   */
  private fun <T : Any> chapters(cursor: SqlCursor, mapper: (
    Long,
    Long,
    String,
    String,
    String?,
    Boolean,
    Boolean,
    Long,
    Double,
    Long,
    Long,
    Long,
    Long,
    Long,
    Long,
  ) -> T): T = mapper(
    cursor.getLong(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getString(3)!!,
    cursor.getString(4),
    cursor.getBoolean(5)!!,
    cursor.getBoolean(6)!!,
    cursor.getLong(7)!!,
    cursor.getDouble(8)!!,
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getLong(11)!!,
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getLong(14)!!
  )

  /**
   * Holds mangaId for binding at each execution, and the base Query runs the cursor mapper for
   * each row.
   */
  private inner class GetChaptersByMangaIdQuery<out T : Any>(
    public val mangaId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Registration is per table, not per manga, so a write announcing chapters for any manga
    // re-runs every instance.
    override fun addListener(listener: Listener) {
      driver.addListener("chapters", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("chapters", listener = listener)
    }

    // The parameter count 1 is for the manga_id placeholder, and the fixed identifier lets the
    // driver reuse the prepared statement.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_794_552_603, """
    |SELECT chapters._id, chapters.manga_id, chapters.url, chapters.name, chapters.scanlator, chapters.read, chapters.bookmark, chapters.last_page_read, chapters.chapter_number, chapters.source_order, chapters.date_fetch, chapters.date_upload, chapters.last_modified_at, chapters.version, chapters.is_syncing
    |FROM chapters
    |WHERE manga_id = ?
    """.trimMargin(), mapper, 1) {
      // mangaId is bound to index 0.
      var parameterIndex = 0
      bindLong(parameterIndex++, mangaId)
    }

    override fun toString(): String = "chapters.sq:getChaptersByMangaId"
  }
}
