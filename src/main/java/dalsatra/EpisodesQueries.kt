/*
 * Wraps the episodes table in typed calls on a SQLDelight driver. Five read methods each build a
 * private Query subclass that runs a fixed SELECT of all nineteen columns and passes each cursor
 * row either to a caller's mapper or to the Episodes constructor. The suspend write methods run
 * INSERT, UPDATE or DELETE and then notify table names. Read queries listen on "episodes", so each
 * write that emits "episodes" tells active listeners to re-run. selectLastInsertedRowId returns
 * the new _id only on the connection that did the insert, since SQLite's last_insert_rowid() is
 * per connection.
 */
package dalsatra

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The base class supplies the driver, notifyQueries, createArguments and transaction support used
 * by every method below.
 */
public class EpisodesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * The mapper receives the columns in the SELECT order of GetEpisodeByIdQuery, read by index 0 to
   * 18. Indices 4, 16 and 17 (scanlator, summary, preview_url) pass through as nullable. Every
   * other read uses !!, so a NULL there throws NullPointerException. The returned Query is lazy
   * and runs only when executed or subscribed.
   */
  public fun <T : Any> getEpisodeById(id: Long, mapper: (
    _id: Long,
    anime_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    last_second_seen: Long,
    total_seconds: Long,
    episode_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
    summary: String?,
    preview_url: String?,
    fillermark: Boolean,
  ) -> T): Query<T> = GetEpisodeByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getBoolean(18)!!
    )
  }

  /**
   * Passes the Episodes constructor as the mapper, so its parameters must keep the same order and
   * types as the lambda above.
   */
  public fun getEpisodeById(id: Long): Query<Episodes> = getEpisodeById(id, ::Episodes)

  /**
   * The mapping is the same as in getEpisodeById, but the query can yield many rows. Its SQL has
   * no ORDER BY, so callers get rows in whatever order SQLite returns them.
   */
  public fun <T : Any> getEpisodesByAnimeId(animeId: Long, mapper: (
    _id: Long,
    anime_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    last_second_seen: Long,
    total_seconds: Long,
    episode_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
    summary: String?,
    preview_url: String?,
    fillermark: Boolean,
  ) -> T): Query<T> = GetEpisodesByAnimeIdQuery(animeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getBoolean(18)!!
    )
  }

  public fun getEpisodesByAnimeId(animeId: Long): Query<Episodes> = getEpisodesByAnimeId(animeId, ::Episodes)

  /**
   * Returns the same columns as getEpisodesByAnimeId, limited to rows whose bookmark column tests
   * true.
   */
  public fun <T : Any> getBookmarkedEpisodesByAnimeId(animeId: Long, mapper: (
    _id: Long,
    anime_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    last_second_seen: Long,
    total_seconds: Long,
    episode_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
    summary: String?,
    preview_url: String?,
    fillermark: Boolean,
  ) -> T): Query<T> = GetBookmarkedEpisodesByAnimeIdQuery(animeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getBoolean(18)!!
    )
  }

  public fun getBookmarkedEpisodesByAnimeId(animeId: Long): Query<Episodes> =
      getBookmarkedEpisodesByAnimeId(animeId, ::Episodes)

  /**
   * The filter is on url alone, so rows from any anime with that url match. Use
   * getEpisodeByUrlAndAnimeId to narrow the result to one anime.
   */
  public fun <T : Any> getEpisodeByUrl(episodeUrl: String, mapper: (
    _id: Long,
    anime_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    last_second_seen: Long,
    total_seconds: Long,
    episode_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
    summary: String?,
    preview_url: String?,
    fillermark: Boolean,
  ) -> T): Query<T> = GetEpisodeByUrlQuery(episodeUrl) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getBoolean(18)!!
    )
  }

  public fun getEpisodeByUrl(episodeUrl: String): Query<Episodes> = getEpisodeByUrl(episodeUrl, ::Episodes)

  /**
   * Both arguments are bound in the order the WHERE clause lists them: url first, then anime_id.
   */
  public fun <T : Any> getEpisodeByUrlAndAnimeId(episodeUrl: String, animeId: Long, mapper: (
    _id: Long,
    anime_id: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    last_second_seen: Long,
    total_seconds: Long,
    episode_number: Double,
    source_order: Long,
    date_fetch: Long,
    date_upload: Long,
    last_modified_at: Long,
    version: Long,
    is_syncing: Long,
    summary: String?,
    preview_url: String?,
    fillermark: Boolean,
  ) -> T): Query<T> = GetEpisodeByUrlAndAnimeIdQuery(episodeUrl, animeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getBoolean(5)!!,
      cursor.getBoolean(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getBoolean(18)!!
    )
  }

  public fun getEpisodeByUrlAndAnimeId(episodeUrl: String, animeId: Long): Query<Episodes> =
      getEpisodeByUrlAndAnimeId(episodeUrl, animeId, ::Episodes)

  /**
   * Built with the Query factory rather than a subclass, and no table listener is attached, so
   * writes never trigger a re-run. Run it right after insert on the same connection, for example
   * inside the same transaction, to get that row's _id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(848163349, driver, "episodes.sq",
      "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public suspend fun removeEpisodesWithIds(episodeIds: Collection<Long>): Long {
    // Builds a parenthesized group with one ? marker per id. For three ids, the group holds three
    // markers and the SQL becomes "_id IN (?, ?, ?)" in shape.
    val episodeIdsIndexes = createArguments(count = episodeIds.size)
    // The identifier is null because the SQL text changes with the collection size, so the
    // statement cannot be cached under one fixed key.
    return driver.execute(null, """
        |DELETE FROM episodes
        |WHERE _id IN $episodeIdsIndexes
        """.trimMargin(), episodeIds.size) {
          // Binding starts at index 0 and follows the collection's iteration order, so the nth id
          // fills the nth marker.
          var parameterIndex = 0
          for (episodeId in episodeIds) {
            bindLong(parameterIndex++, episodeId)
          }
        }.await()
        .also {
          // Emits "animehistory" as well as "episodes", so queries listening on either table are
          // told to re-run. The returned Long is the driver's affected-row count.
          notifyQueries(-399043392) { emit ->
            emit("animehistory")
            emit("episodes")
          }
        }
  }

  /**
   * Clears the is_syncing flag on every row where it equals 1 and leaves other values unchanged.
   * The result is the affected-row count: with three flagged rows the first call returns 3 and a
   * second call returns 0.
   */
  public suspend fun resetIsSyncing(): Long = driver.execute(2000980676, """
      |UPDATE episodes
      |SET is_syncing = 0
      |WHERE is_syncing = 1
      """.trimMargin(), 0).await()
      .also {
        // This notifies "animes" as well as "episodes", the same pair that update emits.
        notifyQueries(2000980676) { emit ->
          emit("animes")
          emit("episodes")
        }
      }

  /**
   * The SQL omits _id, so SQLite assigns it. last_modified_at and is_syncing are written as
   * literal 0 in VALUES, which is why 16 parameters are bound for 18 columns.
   */
  public suspend fun insert(
    animeId: Long,
    url: String,
    name: String,
    scanlator: String?,
    seen: Boolean,
    bookmark: Boolean,
    lastSecondSeen: Long,
    totalSeconds: Long,
    episodeNumber: Double,
    sourceOrder: Long,
    dateFetch: Long,
    dateUpload: Long,
    version: Long,
    summary: String?,
    previewUrl: String?,
    fillermark: Boolean,
  ): Long = driver.execute(1775803695, """
      |INSERT INTO episodes(anime_id, url, name, scanlator, seen, bookmark, last_second_seen, total_seconds, episode_number, source_order, date_fetch, date_upload, last_modified_at, version, is_syncing, summary, preview_url, fillermark)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0, ?, ?, ?)
      """.trimMargin(), 16) {
        bindLong(0, animeId)
        bindString(1, url)
        bindString(2, name)
        // A null scanlator is bound as SQL NULL, and the same holds for summary and previewUrl
        // below.
        bindString(3, scanlator)
        bindBoolean(4, seen)
        bindBoolean(5, bookmark)
        bindLong(6, lastSecondSeen)
        bindLong(7, totalSeconds)
        bindDouble(8, episodeNumber)
        bindLong(9, sourceOrder)
        bindLong(10, dateFetch)
        bindLong(11, dateUpload)
        // version lands at index 12 although it is the fourteenth column, because the literal 0
        // for last_modified_at takes no marker.
        bindLong(12, version)
        bindString(13, summary)
        bindString(14, previewUrl)
        bindBoolean(15, fillermark)
      }.await()
      .also {
        // Only "episodes" is emitted here. update and resetIsSyncing also emit "animes".
        notifyQueries(1775803695) { emit ->
          emit("episodes")
        }
      }

  /**
   * Each column is set to coalesce(parameter, current value), so passing null leaves that column
   * unchanged. As a result, scanlator, summary and preview_url cannot be cleared to NULL through
   * this method. For example, passing only name = "Ep 2" and episodeId = 5 changes just the name
   * of row 5. last_modified_at is not in the SET list.
   */
  public suspend fun update(
    animeId: Long?,
    url: String?,
    name: String?,
    scanlator: String?,
    seen: Boolean?,
    bookmark: Boolean?,
    lastSecondSeen: Long?,
    totalSeconds: Long?,
    episodeNumber: Double?,
    sourceOrder: Long?,
    dateFetch: Long?,
    dateUpload: Long?,
    version: Long?,
    isSyncing: Long?,
    summary: String?,
    previewUrl: String?,
    fillermark: Boolean?,
    episodeId: Long,
  ): Long = driver.execute(2120749887, """
      |UPDATE episodes
      |SET anime_id = coalesce(?, anime_id),
      |    url = coalesce(?, url),
      |    name = coalesce(?, name),
      |    scanlator = coalesce(?, scanlator),
      |    seen = coalesce(?, seen),
      |    bookmark = coalesce(?, bookmark),
      |    last_second_seen = coalesce(?, last_second_seen),
      |    total_seconds = coalesce(?, total_seconds),
      |    episode_number = coalesce(?, episode_number),
      |    source_order = coalesce(?, source_order),
      |    date_fetch = coalesce(?, date_fetch),
      |    date_upload = coalesce(?, date_upload),
      |    version = coalesce(?, version),
      |    is_syncing = coalesce(?, is_syncing),
      |    summary = coalesce(?, summary),
      |    preview_url = coalesce(?, preview_url),
      |    fillermark = coalesce(?, fillermark)
      |WHERE _id = ?
      """.trimMargin(), 18) {
        // Indices 0 to 16 follow the SET order exactly. Reordering either the SQL or these binds
        // would write values into the wrong columns.
        bindLong(0, animeId)
        bindString(1, url)
        bindString(2, name)
        bindString(3, scanlator)
        bindBoolean(4, seen)
        bindBoolean(5, bookmark)
        bindLong(6, lastSecondSeen)
        bindLong(7, totalSeconds)
        bindDouble(8, episodeNumber)
        bindLong(9, sourceOrder)
        bindLong(10, dateFetch)
        bindLong(11, dateUpload)
        bindLong(12, version)
        bindLong(13, isSyncing)
        bindString(14, summary)
        bindString(15, previewUrl)
        bindBoolean(16, fillermark)
        // episodeId fills the WHERE marker. If no row has that _id, nothing changes and the
        // returned count is 0.
        bindLong(17, episodeId)
      }.await()
      .also {
        // Both "animes" and "episodes" are notified, so listeners on either table re-run after any
        // update call, even one that matched no row.
        notifyQueries(2120749887) { emit ->
          emit("animes")
          emit("episodes")
        }
      }

  /**
   * Holds the bound id for execute and inherits the row mapper from Query. execute receives a
   * result-wrapping mapper from the Query base and forwards it to the driver.
   */
  private inner class GetEpisodeByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      // Ties this query to the "episodes" table name, so each notifyQueries call that emits
      // "episodes" reaches the listener.
      driver.addListener("episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("episodes", listener = listener)
    }

     override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // The integer identifier lets the driver cache this prepared statement. The trailing 1 is
      // the parameter count, and it must equal the number of ? markers.
      return driver.executeQuery(-1978965075, """
      |SELECT episodes._id, episodes.anime_id, episodes.url, episodes.name, episodes.scanlator, episodes.seen, episodes.bookmark, episodes.last_second_seen, episodes.total_seconds, episodes.episode_number, episodes.source_order, episodes.date_fetch, episodes.date_upload, episodes.last_modified_at, episodes.version, episodes.is_syncing, episodes.summary, episodes.preview_url, episodes.fillermark
      |FROM episodes
      |WHERE _id = ?
      """.trimMargin(), mapper, 1) {
        bindLong(0, id)
      }
    }

    /**
     * This label only identifies the query in logs and debugging output.
     */
    override fun toString(): String = "episodes.sq:getEpisodeById"
  }

  /**
   * This class has the same listener wiring as GetEpisodeByIdQuery, and execute binds animeId to
   * the single anime_id marker.
   */
  private inner class GetEpisodesByAnimeIdQuery<out T : Any>(
    public val animeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("episodes", listener = listener)
    }

     override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      return driver.executeQuery(1175721120, """
      |SELECT episodes._id, episodes.anime_id, episodes.url, episodes.name, episodes.scanlator, episodes.seen, episodes.bookmark, episodes.last_second_seen, episodes.total_seconds, episodes.episode_number, episodes.source_order, episodes.date_fetch, episodes.date_upload, episodes.last_modified_at, episodes.version, episodes.is_syncing, episodes.summary, episodes.preview_url, episodes.fillermark
      |FROM episodes
      |WHERE anime_id = ?
      """.trimMargin(), mapper, 1) {
        bindLong(0, animeId)
      }
    }

    override fun toString(): String = "episodes.sq:getEpisodesByAnimeId"
  }

  /**
   * The bookmark condition is a bare column test, so any nonzero stored value counts as
   * bookmarked. Only anime_id takes a parameter.
   */
  private inner class GetBookmarkedEpisodesByAnimeIdQuery<out T : Any>(
    public val animeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("episodes", listener = listener)
    }

     override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      return driver.executeQuery(-1186226997, """
      |SELECT episodes._id, episodes.anime_id, episodes.url, episodes.name, episodes.scanlator, episodes.seen, episodes.bookmark, episodes.last_second_seen, episodes.total_seconds, episodes.episode_number, episodes.source_order, episodes.date_fetch, episodes.date_upload, episodes.last_modified_at, episodes.version, episodes.is_syncing, episodes.summary, episodes.preview_url, episodes.fillermark
      |FROM episodes
      |WHERE bookmark
      |AND anime_id = ?
      """.trimMargin(), mapper, 1) {
        bindLong(0, animeId)
      }
    }

    override fun toString(): String = "episodes.sq:getBookmarkedEpisodesByAnimeId"
  }

  /**
   * The single marker is bound with bindString because the filter column is the text url.
   */
  private inner class GetEpisodeByUrlQuery<out T : Any>(
    public val episodeUrl: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("episodes", listener = listener)
    }

     override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      return driver.executeQuery(-1218363107, """
      |SELECT episodes._id, episodes.anime_id, episodes.url, episodes.name, episodes.scanlator, episodes.seen, episodes.bookmark, episodes.last_second_seen, episodes.total_seconds, episodes.episode_number, episodes.source_order, episodes.date_fetch, episodes.date_upload, episodes.last_modified_at, episodes.version, episodes.is_syncing, episodes.summary, episodes.preview_url, episodes.fillermark
      |FROM episodes
      |WHERE url = ?
      """.trimMargin(), mapper, 1) {
        bindString(0, episodeUrl)
      }
    }

    override fun toString(): String = "episodes.sq:getEpisodeByUrl"
  }

  /**
   * Holds both filter values, and execute binds them in WHERE-clause order.
   */
  private inner class GetEpisodeByUrlAndAnimeIdQuery<out T : Any>(
    public val episodeUrl: String,
    public val animeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("episodes", listener = listener)
    }

     override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // The parameter count is 2. episodeUrl goes to index 0 and animeId to index 1, matching "url
      // = ?" before "anime_id = ?".
      return driver.executeQuery(563349461, """
      |SELECT episodes._id, episodes.anime_id, episodes.url, episodes.name, episodes.scanlator, episodes.seen, episodes.bookmark, episodes.last_second_seen, episodes.total_seconds, episodes.episode_number, episodes.source_order, episodes.date_fetch, episodes.date_upload, episodes.last_modified_at, episodes.version, episodes.is_syncing, episodes.summary, episodes.preview_url, episodes.fillermark
      |FROM episodes
      |WHERE url = ?
      |AND anime_id = ?
      """.trimMargin(), mapper, 2) {
        bindString(0, episodeUrl)
        bindLong(1, animeId)
      }
    }

    override fun toString(): String = "episodes.sq:getEpisodeByUrlAndAnimeId"
  }
}
