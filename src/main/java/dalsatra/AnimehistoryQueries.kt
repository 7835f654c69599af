/*
 * Reads and writes per-episode watch history in the animehistory table through a SqlDriver,
 * turning last_seen into an Instant and back through the adapter's last_seenAdapter. The two
 * lookups return Query objects that run their SELECT only when executed and re-run when
 * animehistory or episodes change. Each write suspends until the driver finishes, then notifies
 * animehistory listeners so those lookups refresh. Resetting sets last_seen to 0 instead of
 * deleting, and removeResettedHistory later deletes exactly those zeroed rows.
 */
package dalsatra

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlinx.datetime.Instant

public class AnimehistoryQueries(
  driver: SqlDriver,
  private val animehistoryAdapter: Animehistory.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Columns are read by position, so indexes 0, 1 and 2 must match the SELECT order _id,
   * episode_id, last_seen. The first two are asserted non-null, while a NULL last_seen reaches the
   * mapper as null without being decoded.
   */
  public fun <T : Any> getHistoryByAnimeId(animeId: Long, mapper: (
    _id: Long,
    episode_id: Long,
    last_seen: Instant?,
  ) -> T): Query<T> = GetHistoryByAnimeIdQuery(animeId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)?.let { animehistoryAdapter.last_seenAdapter.decode(it) }
    )
  }

  /**
   * Uses the generic overload with a mapper that builds an Animehistory from the three columns in
   * the same order.
   */
  public fun getHistoryByAnimeId(animeId: Long): Query<Animehistory> = getHistoryByAnimeId(animeId) { _id, episode_id, last_seen ->
    Animehistory(
      _id,
      episode_id,
      last_seen
    )
  }

  public fun <T : Any> getHistoryByEpisodeUrl(episodeUrl: String, mapper: (
    _id: Long,
    episode_id: Long,
    last_seen: Instant?,
  ) -> T): Query<T> = GetHistoryByEpisodeUrlQuery(episodeUrl) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)?.let { animehistoryAdapter.last_seenAdapter.decode(it) }
    )
  }

  public fun getHistoryByEpisodeUrl(episodeUrl: String): Query<Animehistory> = getHistoryByEpisodeUrl(episodeUrl) { _id, episode_id, last_seen ->
    Animehistory(
      _id,
      episode_id,
      last_seen
    )
  }

  /**
   * Zeroes last_seen for the one row whose _id matches and returns the row count the driver
   * reports, so an unknown id yields 0.
   */
  public suspend fun resetAnimeHistoryById(historyId: Long): Long {
    // The same integer identifier is passed to notifyQueries below, linking this statement to its
    // change notification.
    val result = driver.execute(-2114371357, """
        |UPDATE animehistory
        |SET last_seen = 0
        |WHERE _id = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, historyId)
        }.await()
    // Only animehistory is announced, which is enough because both lookup queries listen on that
    // table.
    notifyQueries(-2114371357) { emit ->
      emit("animehistory")
    }
    return result
  }

  /**
   * The subquery walks animes to episodes to history, so every history row of every episode of
   * that anime is zeroed; an anime with no episodes or no history changes nothing.
   */
  public suspend fun resetHistoryByAnimeId(animeId: Long): Long {
    val result = driver.execute(1615169941, """
        |UPDATE animehistory
        |SET last_seen = 0
        |WHERE _id IN (
        |    SELECT H._id
        |    FROM animes M
        |    INNER JOIN episodes EP
        |    ON M._id = EP.anime_id
        |    INNER JOIN animehistory H
        |    ON EP._id = H.episode_id
        |    WHERE M._id = ?
        |)
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, animeId)
        }.await()
    notifyQueries(1615169941) { emit ->
      emit("animehistory")
    }
    return result
  }

  public suspend fun removeAllHistory(): Long {
    val result = driver.execute(721430037, """DELETE FROM animehistory""", 0).await()
    notifyQueries(721430037) { emit ->
      emit("animehistory")
    }
    return result
  }

  /**
   * Deletes only rows whose stored last_seen is exactly 0, which is the value both reset methods
   * write.
   */
  public suspend fun removeResettedHistory(): Long {
    val result = driver.execute(1360607854, """
        |DELETE FROM animehistory
        |WHERE last_seen = 0
        """.trimMargin(), 0).await()
    notifyQueries(1360607854) { emit ->
      emit("animehistory")
    }
    return result
  }

  /**
   * SQLite accepts ON CONFLICT(episode_id) only if episode_id has a unique index or constraint; a
   * new episode inserts a row, an existing one has its last_seen overwritten. A null seenAt stores
   * NULL in both cases.
   */
  public suspend fun upsert(episodeId: Long, seenAt: Instant?): Long {
    val result = driver.execute(443996525, """
        |INSERT INTO animehistory(episode_id, last_seen)
        |VALUES (?, ?)
        |ON CONFLICT(episode_id)
        |DO UPDATE
        |SET
        |    last_seen = ?
        |WHERE episode_id = ?
        """.trimMargin(), 4) {
          // Four placeholders are bound in SQL order: episode_id, last_seen for the insert,
          // last_seen for the update, then episode_id for the WHERE.
          var parameterIndex = 0
          bindLong(parameterIndex++, episodeId)
          bindLong(parameterIndex++, seenAt?.let { animehistoryAdapter.last_seenAdapter.encode(it) })
          bindLong(parameterIndex++, seenAt?.let { animehistoryAdapter.last_seenAdapter.encode(it) })
          bindLong(parameterIndex++, episodeId)
        }.await()
    notifyQueries(443996525) { emit ->
      emit("animehistory")
    }
    return result
  }

  /**
   * Listens on episodes as well as animehistory because the SELECT joins them, so edits to episode
   * rows also invalidate results.
   */
  private inner class GetHistoryByAnimeIdQuery<out T : Any>(
    public val animeId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("animehistory", "episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animehistory", "episodes", listener = listener)
    }

    /**
     * The inner join leaves out history rows whose episode_id has no matching episode.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      -121297380,
      """
      |SELECT
      |H._id,
      |H.episode_id,
      |H.last_seen
      |FROM animehistory H
      |JOIN episodes EP
      |ON H.episode_id = EP._id
      |WHERE EP.anime_id = ? AND EP._id = H.episode_id
      """.trimMargin(),
      mapper,
      1
    ) {
      var parameterIndex = 0
      bindLong(parameterIndex++, animeId)
    }

    override fun toString(): String = "animehistory.sq:getHistoryByAnimeId"
  }

  /**
   * Same shape as the anime lookup, but filters on the episode's url, so the key is bound as a
   * string.
   */
  private inner class GetHistoryByEpisodeUrlQuery<out T : Any>(
    public val episodeUrl: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("animehistory", "episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animehistory", "episodes", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(
      -267350809,
      """
      |SELECT
      |H._id,
      |H.episode_id,
      |H.last_seen
      |FROM animehistory H
      |JOIN episodes EP
      |ON H.episode_id = EP._id
      |WHERE EP.url = ? AND EP._id = H.episode_id
      """.trimMargin(),
      mapper,
      1
    ) {
      var parameterIndex = 0
      bindString(parameterIndex++, episodeUrl)
    }

    override fun toString(): String = "animehistory.sq:getHistoryByEpisodeUrl"
  }
}
