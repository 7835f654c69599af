/*
 * Gives typed access to the anime_sync table through three read queries and three suspend write
 * statements: delete, insert and update. Each read returns a Query whose SELECT lists the fourteen
 * columns in a fixed order, and a cursor lambda turns every row into a value through a
 * caller-supplied mapper. The parameterless overloads use the Anime_sync constructor as that
 * mapper. Each write awaits the driver and then notifies "anime_sync". That table name is the one
 * the filtered queries register listeners under, so listening queries are told to re-run after any
 * write.
 */
package dalsatra

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Extends SuspendingTransacterImpl, so every statement here can also run inside that class's
 * suspending transactions on the same driver.
 */
public class Anime_syncQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Reads the whole table with no filter. Cursor indexes 0 to 13 follow the SELECT column order,
   * and every read except library_id at index 4 is forced with !!, so a NULL in any other column
   * throws a NullPointerException during mapping. The table list passed to Query is "anime_sync".
   */
  public fun <T : Any> getAnimeTracks(mapper: (
    _id: Long,
    anime_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_episode_seen: Double,
    total_episodes: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    `private`: Boolean,
  ) -> T): Query<T> = Query(1_145_804_682, arrayOf("anime_sync"), driver, "anime_sync.sq",
      "getAnimeTracks",
      """
      |SELECT anime_sync._id, anime_sync.anime_id, anime_sync.sync_id, anime_sync.remote_id, anime_sync.library_id, anime_sync.title, anime_sync.last_episode_seen, anime_sync.total_episodes, anime_sync.status, anime_sync.score, anime_sync.remote_url, anime_sync.start_date, anime_sync.finish_date, anime_sync.private
      |FROM anime_sync
      """.trimMargin(), { cursor ->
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
  )

  /**
   * Passes the fourteen values to Anime_sync by position, so the lambda's order must match the
   * constructor's. Swapping neighbours of the same type, such as start_date and finish_date, would
   * compile and silently mix up the data.
   */
  public fun getAnimeTracks(): Query<Anime_sync> = getAnimeTracks { _id, anime_id, sync_id,
      remote_id, library_id, title, last_episode_seen, total_episodes, status, score, remote_url,
      start_date, finish_date, private_ ->
    Anime_sync(
      _id,
      anime_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_episode_seen,
      total_episodes,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Delegates to GetTrackByAnimeIdQuery, whose SQL compares the argument with _id. It maps each
   * row exactly as getAnimeTracks does, including the same !! rules.
   */
  public fun <T : Any> getTrackByAnimeId(id: Long, mapper: (
    _id: Long,
    anime_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_episode_seen: Double,
    total_episodes: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    `private`: Boolean,
  ) -> T): Query<T> = GetTrackByAnimeIdQuery(id) { cursor ->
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
   * Builds Anime_sync values from the _id lookup, with the same positional mapping as the other
   * typed overloads.
   */
  public fun getTrackByAnimeId(id: Long): Query<Anime_sync> = getTrackByAnimeId(id) { _id,
      anime_id, sync_id, remote_id, library_id, title, last_episode_seen, total_episodes, status,
      score, remote_url, start_date, finish_date, private_ ->
    Anime_sync(
      _id,
      anime_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_episode_seen,
      total_episodes,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Filters on anime_id, so one anime can yield several rows, for example one per sync_id. An
   * anime with no tracks yields an empty result rather than an error.
   */
  public fun <T : Any> getTracksByAnimeId(animeId: Long, mapper: (
    _id: Long,
    anime_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_episode_seen: Double,
    total_episodes: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
    `private`: Boolean,
  ) -> T): Query<T> = GetTracksByAnimeIdQuery(animeId) { cursor ->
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
   * Typed overload for the anime_id filter, mapping columns to Anime_sync in SELECT order.
   */
  public fun getTracksByAnimeId(animeId: Long): Query<Anime_sync> = getTracksByAnimeId(animeId) { _id,
      anime_id, sync_id, remote_id, library_id, title, last_episode_seen, total_episodes, status,
      score, remote_url, start_date, finish_date, private_ ->
    Anime_sync(
      _id,
      anime_id,
      sync_id,
      remote_id,
      library_id,
      title,
      last_episode_seen,
      total_episodes,
      status,
      score,
      remote_url,
      start_date,
      finish_date,
      private_
    )
  }

  /**
   * Removes only the rows matching both animeId and syncId, so other sync services' rows for the
   * same anime stay. Returns the Long that the driver's awaited result holds.
   */
  public suspend fun delete(animeId: Long, syncId: Long): Long {
    val result = driver.execute(-1_320_010_673, """
        |DELETE FROM anime_sync
        |WHERE anime_id = ? AND sync_id = ?
        """.trimMargin(), 2) {
          // The index starts at 0 and is bumped after each bind, so the bind order must follow the
          // placeholder order: anime_id first, then sync_id. The 2 passed to execute must equal
          // the placeholder count.
          var parameterIndex = 0
          bindLong(parameterIndex++, animeId)
          bindLong(parameterIndex++, syncId)
        }
    
    // Notification runs only after await completes, so listeners re-query after the write has
    // finished. It fires even when no row matched.
    return result.await().also {
      notifyQueries(-1_320_010_673) { emit ->
        emit("anime_sync")
      }
    }
  }

  /**
   * _id is not in the column list, so the database assigns it. libraryId may be null and is bound
   * as SQL NULL. The other arguments are non-null.
   */
  public suspend fun insert(
    animeId: Long,
    syncId: Long,
    remoteId: Long,
    libraryId: Long?,
    title: String,
    lastEpisodeSeen: Double,
    totalEpisodes: Long,
    status: Long,
    score: Double,
    remoteUrl: String,
    startDate: Long,
    finishDate: Long,
    `private`: Boolean,
  ): Long {
    // The 13 passed to execute matches the 13 placeholders and the 13 bind calls below. Adding a
    // column means changing all three together.
    val result = driver.execute(-1_168_344_739, """
        |INSERT INTO anime_sync(anime_id,sync_id,remote_id,library_id,title,last_episode_seen,total_episodes,status,score,remote_url,start_date,finish_date,private)
        |VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 13) {
          var parameterIndex = 0
          bindLong(parameterIndex++, animeId)
          bindLong(parameterIndex++, syncId)
          bindLong(parameterIndex++, remoteId)
          bindLong(parameterIndex++, libraryId)
          bindString(parameterIndex++, title)
          bindDouble(parameterIndex++, lastEpisodeSeen)
          bindLong(parameterIndex++, totalEpisodes)
          bindLong(parameterIndex++, status)
          bindDouble(parameterIndex++, score)
          bindString(parameterIndex++, remoteUrl)
          bindLong(parameterIndex++, startDate)
          bindLong(parameterIndex++, finishDate)
          bindBoolean(parameterIndex++, `private`)
        }
    
    return result.await().also {
      notifyQueries(-1_168_344_739) { emit ->
        emit("anime_sync")
      }
    }
  }

  /**
   * Each SET uses coalesce(?, column), so a null argument keeps the stored value. For example,
   * update with only status = 2 and id = 5 changes just the status of row _id 5. As a result,
   * library_id cannot be set back to NULL through this method. mediaId fills remote_id and
   * trackingUrl fills remote_url.
   */
  public suspend fun update(
    animeId: Long?,
    syncId: Long?,
    mediaId: Long?,
    libraryId: Long?,
    title: String?,
    lastEpisodeSeen: Double?,
    totalEpisodes: Long?,
    status: Long?,
    score: Double?,
    trackingUrl: String?,
    startDate: Long?,
    finishDate: Long?,
    `private`: Boolean?,
    id: Long,
  ): Long {
    val result = driver.execute(-823_398_547, """
        |UPDATE anime_sync
        |SET
        |    anime_id = coalesce(?, anime_id),
        |    sync_id = coalesce(?, sync_id),
        |    remote_id = coalesce(?, remote_id),
        |    library_id = coalesce(?, library_id),
        |    title = coalesce(?, title),
        |    last_episode_seen = coalesce(?, last_episode_seen),
        |    total_episodes = coalesce(?, total_episodes),
        |    status = coalesce(?, status),
        |    score = coalesce(?, score),
        |    remote_url = coalesce(?, remote_url),
        |    start_date = coalesce(?, start_date),
        |    finish_date = coalesce(?, finish_date),
        |    private = coalesce(?, private)
        |WHERE _id = ?
        """.trimMargin(), 14) {
          // The thirteen SET values are bound first and id comes fourteenth, matching the WHERE
          // _id = ? placeholder at the end of the SQL.
          var parameterIndex = 0
          bindLong(parameterIndex++, animeId)
          bindLong(parameterIndex++, syncId)
          bindLong(parameterIndex++, mediaId)
          bindLong(parameterIndex++, libraryId)
          bindString(parameterIndex++, title)
          bindDouble(parameterIndex++, lastEpisodeSeen)
          bindLong(parameterIndex++, totalEpisodes)
          bindLong(parameterIndex++, status)
          bindDouble(parameterIndex++, score)
          bindString(parameterIndex++, trackingUrl)
          bindLong(parameterIndex++, startDate)
          bindLong(parameterIndex++, finishDate)
          bindBoolean(parameterIndex++, `private`)
          bindLong(parameterIndex++, id)
        }
    
    // Notifies anime_sync listeners after the awaited update, whether or not a row with that _id
    // existed.
    return result.await().also {
      notifyQueries(-823_398_547) { emit ->
        emit("anime_sync")
      }
    }
  }

  /**
   * Binds its argument against _id, not anime_id as the class name suggests.
   */
  private inner class GetTrackByAnimeIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the table name "anime_sync", which is the name the write methods emit. A
     * listener added here is therefore told to re-query after any delete, insert or update in this
     * class.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("anime_sync", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("anime_sync", listener = listener)
    }

    /**
     * Runs the SELECT with one bound parameter, the id held by this query, against _id. Every
     * execution re-reads the current row, so results reflect writes made since an earlier run.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_582_349_537, """
    |SELECT anime_sync._id, anime_sync.anime_id, anime_sync.sync_id, anime_sync.remote_id, anime_sync.library_id, anime_sync.title, anime_sync.last_episode_seen, anime_sync.total_episodes, anime_sync.status, anime_sync.score, anime_sync.remote_url, anime_sync.start_date, anime_sync.finish_date, anime_sync.private
    |FROM anime_sync
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    /**
     * Gives the query a readable "file:name" label, which shows up when the query is logged or
     * printed.
     */
    override fun toString(): String = "anime_sync.sq:getTrackByAnimeId"
  }

  /**
   * Inner class, so it uses the enclosing instance's driver. It holds animeId as its only filter
   * value.
   */
  private inner class GetTracksByAnimeIdQuery<out T : Any>(
    public val animeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on the same table name the writes notify, so changes to any row in the table
     * re-trigger this filtered query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("anime_sync", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("anime_sync", listener = listener)
    }

    /**
     * Binds animeId as the single parameter of WHERE anime_id = ? and hands each cursor to the
     * mapper, which may be called once per matching row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-256_820_450, """
    |SELECT anime_sync._id, anime_sync.anime_id, anime_sync.sync_id, anime_sync.remote_id, anime_sync.library_id, anime_sync.title, anime_sync.last_episode_seen, anime_sync.total_episodes, anime_sync.status, anime_sync.score, anime_sync.remote_url, anime_sync.start_date, anime_sync.finish_date, anime_sync.private
    |FROM anime_sync
    |WHERE anime_id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, animeId)
    }

    /**
     * Labels the query with the same "file:name" form used by the other queries.
     */
    override fun toString(): String = "anime_sync.sq:getTracksByAnimeId"
  }
}
