/*
 * Reads every row of the animelibView database view and turns each row's 39 columns into an object
 * chosen by the caller. The query runs through the SqlDriver handed to the constructor. The stored
 * genre text, update strategy and fetch type are decoded with the shared Animes.Adapter. Because
 * the query is registered against animes, episodes, animehistory and animes_categories, a change
 * to any of those tables notifies anyone observing it.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver
import dalsatra.Animes
import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * Extending SuspendingTransacterImpl lets callers run these reads inside suspending transactions.
 * The adapter is kept only to decode custom column types.
 */
public class AnimelibViewQueries(
  driver: SqlDriver,
  private val animesAdapter: Animes.Adapter,
) : SuspendingTransacterImpl(driver) {


  /**
   * Cursor values are read by position, so the SELECT column order must match the mapper's
   * parameter order. The season_flags column, for example, arrives as seasonFlags. Columns read
   * with !! throw a NullPointerException if the view returns NULL for them. Only artist, author,
   * description, genre, thumbnail_url, last_update, next_update, favorite_modified_at, parent_id
   * and background_url may be null. The seenCount, bookmarkCount, fillermarkCount and
   * season_number columns are read as Double.
   */
  public fun <T : Any> animelib(mapper: (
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
    parent_id: Long?,
    seasonFlags: Long,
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
    category: Long,
  ) -> T): Query<T> = Query(-359510966, arrayOf("animes", "episodes", "animehistory", "animes_categories"), driver, "animelibView.sq", "animelib", """
  |SELECT animelibView._id, animelibView.source, animelibView.url, animelibView.artist, animelibView.author, animelibView.description, animelibView.genre, animelibView.title, animelibView.status, animelibView.thumbnail_url, animelibView.favorite, animelibView.last_update, animelibView.next_update, animelibView.initialized, animelibView.viewer, animelibView.episode_flags, animelibView.cover_last_modified, animelibView.date_added, animelibView.update_strategy, animelibView.calculate_interval, animelibView.last_modified_at, animelibView.favorite_modified_at, animelibView.version, animelibView.is_syncing, animelibView.fetch_type, animelibView.parent_id, animelibView.season_flags, animelibView.season_number, animelibView.season_source_order, animelibView.background_url, animelibView.background_last_modified, animelibView.totalCount, animelibView.seenCount, animelibView.latestUpload, animelibView.episodeFetchedAt, animelibView.lastSeen, animelibView.bookmarkCount, animelibView.fillermarkCount, animelibView.category
  |FROM animelibView
  """.trimMargin()) { cursor ->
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
      cursor.getLong(25),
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
      cursor.getDouble(37)!!,
      cursor.getLong(38)!!
    )
  }

  /**
   * This overload passes the AnimelibView constructor as the mapper, so each row becomes an
   * AnimelibView. The constructor's parameters must line up with the 39 mapper arguments in order
   * and type.
   */
  public fun animelib(): Query<AnimelibView> = animelib(::AnimelibView)
}
