/*
 * Reads watch history rows from the animehistoryView view and hands each row to a caller-supplied
 * mapper. A title search returns one row per anime, its most recently seen episode, newest first.
 * A second query returns only the single newest row. Both read the same ten columns by position
 * and decode seenAt through the adapter's last_seenAdapter. Listeners on the animehistory, animes
 * and episodes tables let observers re-run a query when any of them changes.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlinx.datetime.Instant

public class AnimehistoryViewQueries(
  driver: SqlDriver,
  private val animehistoryAdapter: dalsatra.Animehistory.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indices 0 to 9 follow the SELECT column order, so the mapper parameters and the SQL
   * columns must stay aligned. Every column except thumbnailUrl and seenAt is asserted non-null. A
   * null seenAt stays null, and any other value is decoded into an Instant.
   */
  public fun <T : Any> animehistory(query: String, mapper: (
    id: Long,
    animeId: Long,
    episodeId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    coverLastModified: Long,
    episodeNumber: Double,
    seenAt: Instant?,
  ) -> T): Query<T> = AnimehistoryQuery(query) { cursor ->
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
      cursor.getLong(9)?.let { animehistoryAdapter.last_seenAdapter.decode(it) }
    )
  }

  /**
   * Builds each row with the Animehistory constructor.
   */
  public fun animehistory(query: String): Query<Animehistory> = animehistory(query, ::Animehistory)

  /**
   * LIMIT 1 with ORDER BY seenAt DESC yields at most one row, the newest with seenAt above zero.
   */
  public fun <T : Any> getLatestAnimeHistory(mapper: (
    id: Long,
    animeId: Long,
    episodeId: Long,
    title: String,
    thumbnailUrl: String?,
    source: Long,
    favorite: Boolean,
    coverLastModified: Long,
    episodeNumber: Double,
    seenAt: Instant?,
  ) -> T): Query<T> = Query(-422_326_443, arrayOf("animehistory", "animes", "episodes"), driver,
      "animehistoryView.sq", "getLatestAnimeHistory", """
  |SELECT
  |id,
  |animeId,
  |episodeId,
  |title,
  |thumbnailUrl,
  |source,
  |favorite,
  |cover_last_modified,
  |episodeNumber,
  |seenAt
  |FROM animehistoryView
  |WHERE animehistoryView.seenAt > 0
  |ORDER BY seenAt DESC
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
      cursor.getLong(9)?.let { animehistoryAdapter.last_seenAdapter.decode(it) }
    )
  }

  public fun getLatestAnimeHistory(): Query<GetLatestAnimeHistory> = getLatestAnimeHistory(::GetLatestAnimeHistory)

  /**
   * Subclassed rather than built with Query(...) because the search text has to be bound into the
   * statement on each execution.
   */
  private inner class AnimehistoryQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Subscribes to the same three tables that the view reads.
    override fun addListener(listener: Listener) {
      driver.addListener("animehistory", "animes", "episodes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animehistory", "animes", "episodes", listener = listener)
    }

    // The maxSeenAtEpisodeId check keeps one episode per anime. The search text is wrapped in %
    // wildcards, so a query of "one" matches the title "Someone" after lowering.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1645150232, """
    |SELECT
    |id,
    |animeId,
    |episodeId,
    |title,
    |thumbnailUrl,
    |source,
    |favorite,
    |cover_last_modified,
    |episodeNumber,
    |seenAt
    |FROM animehistoryView
    |WHERE animehistoryView.seenAt > 0
    |AND maxSeenAtEpisodeId = animehistoryView.episodeId
    |AND lower(animehistoryView.title) LIKE ('%' || ? || '%')
    |ORDER BY seenAt DESC
    """.trimMargin(), mapper, 1) {
      // Parameters are bound from index 0, matching the single ? placeholder declared by the count
      // 1.
      var parameterIndex = 0
      bindString(parameterIndex++, query)
    }

    override fun toString(): String = "animehistoryView.sq:animehistory"
  }
}
