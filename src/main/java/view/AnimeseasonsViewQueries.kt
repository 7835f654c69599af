/*
 * Reads rows of animeseasonsView whose parent_id matches a given id, turning each cursor row into
 * either a caller-supplied value or an AnimeseasonsView. The public methods only build a lazy
 * Query; the SQL runs when that query is executed, and then the inner query class binds the id and
 * hands each cursor row to the mapper. Column positions in the mapper must match the order of the
 * SELECT list, and three stored columns are converted through the Animes adapters. Listeners on
 * the query are tied to changes in the animes, episodes and animehistory tables.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import dalsatra.Animes

import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * The animes adapter supplies the decoders for genre, update_strategy and fetch_type, whose stored
 * form differs from their Kotlin types.
 */
public class AnimeseasonsViewQueries(
  driver: SqlDriver,
  private val animesAdapter: Animes.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Each column is read by index, 0 to 37. Columns forced with !! throw NullPointerException if
   * the row holds NULL there, while nullable ones pass null through. Genre is decoded only when
   * its text is non-null, and update_strategy and fetch_type are read as Long and then decoded.
   * seenCount, bookmarkCount and fillermarkCount are read as Double, unlike the other counts.
   */
  public fun <T : Any> getAnimeSeasonsById(parentId: Long, mapper: (
    _id: Long,
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnail_url: String?,
    favorite: Boolean,
    last_update: Long?,
    next_update: Long?,
    initialized: Boolean,
    viewer: Long,
    episode_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: AnimeUpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    fetch_type: FetchType,
    parent_id: Long,
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
    totalCount: Long,
    seenCount: Double,
    latestUpload: Long,
    episodeFetchedAt: Long,
    lastSeen: Long,
    bookmarkCount: Double,
    fillermarkCount: Double,
  ) -> T): Query<T> = GetAnimeSeasonsByIdQuery(parentId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { animesAdapter.genreAdapter.decode(it) },
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getBoolean(10)!!,
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      animesAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      animesAdapter.fetch_typeAdapter.decode(cursor.getLong(24)!!),
      cursor.getLong(25)!!,
      cursor.getLong(26)!!,
      cursor.getDouble(27)!!,
      cursor.getLong(28)!!,
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getDouble(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getDouble(36)!!,
      cursor.getDouble(37)!!
    )
  }

  /**
   * This overload passes every column, in order, straight into the AnimeseasonsView constructor,
   * so a parent with no matching rows simply yields an empty result.
   */
  public fun getAnimeSeasonsById(parentId: Long): Query<AnimeseasonsView> = getAnimeSeasonsById(parentId) { _id,
      source, url, artist, author, description, genre, title, status, thumbnail_url, favorite, last_update, next_update, initialized, viewer, episode_flags, cover_last_modified, date_added, update_strategy, calculate_interval, last_modified_at, favorite_modified_at, version, is_syncing, fetch_type, parent_id, season_flags, season_number, season_source_order, background_url, background_last_modified, totalCount, seenCount, latestUpload, episodeFetchedAt, lastSeen, bookmarkCount, fillermarkCount ->
    AnimeseasonsView(
      _id,
      source,
      url,
      artist,
      author,
      description,
      genre,
      title,
      status,
      thumbnail_url,
      favorite,
      last_update,
      next_update,
      initialized,
      viewer,
      episode_flags,
      cover_last_modified,
      date_added,
      update_strategy,
      calculate_interval,
      last_modified_at,
      favorite_modified_at,
      version,
      is_syncing,
      fetch_type,
      parent_id,
      season_flags,
      season_number,
      season_source_order,
      background_url,
      background_last_modified,
      totalCount,
      seenCount,
      latestUpload,
      episodeFetchedAt,
      lastSeen,
      bookmarkCount,
      fillermarkCount
    )
  }

  /**
   * Holds parentId so that every execution binds the same id, while the row mapper is kept by the
   * Query base class.
   */
  private inner class GetAnimeSeasonsByIdQuery<out T : Any>(
    public val parentId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      // A change to any of these three tables notifies the listener so it can re-run the query.
      // removeListener must name the same tables to undo the registration.
      driver.addListener("animes", "episodes", "animehistory", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animes", "episodes", "animehistory", listener = listener)
    }

    /**
     * Passes 1 as the parameter count to match the single ? placeholder, which the binder lambda
     * below fills.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-1674520032, """
    |SELECT animeseasonsView._id, animeseasonsView.source, animeseasonsView.url, animeseasonsView.artist, animeseasonsView.author, animeseasonsView.description, animeseasonsView.genre, animeseasonsView.title, animeseasonsView.status, animeseasonsView.thumbnail_url, animeseasonsView.favorite, animeseasonsView.last_update, animeseasonsView.next_update, animeseasonsView.initialized, animeseasonsView.viewer, animeseasonsView.episode_flags, animeseasonsView.cover_last_modified, animeseasonsView.date_added, animeseasonsView.update_strategy, animeseasonsView.calculate_interval, animeseasonsView.last_modified_at, animeseasonsView.favorite_modified_at, animeseasonsView.version, animeseasonsView.is_syncing, animeseasonsView.fetch_type, animeseasonsView.parent_id, animeseasonsView.season_flags, animeseasonsView.season_number, animeseasonsView.season_source_order, animeseasonsView.background_url, animeseasonsView.background_last_modified, animeseasonsView.totalCount, animeseasonsView.seenCount, animeseasonsView.latestUpload, animeseasonsView.episodeFetchedAt, animeseasonsView.lastSeen, animeseasonsView.bookmarkCount, animeseasonsView.fillermarkCount
    |FROM animeseasonsView
    |WHERE parent_id = ?
    """.trimMargin(), mapper, 1) {
      // Index 0 is the first and only placeholder, the parent_id filter.
      bindLong(0, parentId)
    }

    /**
     * Names the query by its source file and label, which helps when logging or debugging.
     */
    override fun toString(): String = "animeseasonsView.sq:getAnimeSeasonsById"
  }
}
