/*
 * Runs one read-only SELECT over the libraryView view and turns each cursor row into a type the
 * caller chooses. The query is registered against five tables, so its listeners are told to re-run
 * it when any of them changes. Columns are read by position in the SELECT order, and genre and
 * update_strategy are decoded through the mangas adapter. The overload with no arguments maps each
 * row straight into LibraryView.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver
import data.Mangas
import eu.kanade.tachiyomi.source.model.UpdateStrategy

/**
 * Extends SuspendingTransacterImpl, so the same driver serves this query and any suspending
 * transactions run on this object; mangasAdapter supplies the genre and update_strategy decoders.
 */
public class LibraryViewQueries(
  driver: SqlDriver,
  private val mangasAdapter: Mangas.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 30 follow the SELECT list one for one, so adding or reordering a column
   * means changing the SQL, the mapper parameters and the indexes together. Any column read with
   * !! that comes back null throws a NullPointerException. Genre is decoded only when it is
   * non-null. readCount and bookmarkCount are read as doubles.
   */
  public fun <T : Any> library(mapper: (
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
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
    totalCount: Long,
    readCount: Double,
    latestUpload: Long,
    chapterFetchedAt: Long,
    lastRead: Long,
    bookmarkCount: Double,
    category: Long,
  ) -> T): Query<T> = Query(2_122_831_042, arrayOf("mangas", "chapters", "history",
      "excluded_scanlators", "mangas_categories"), driver, "libraryView.sq", "library",
      "SELECT libraryView._id, libraryView.source, libraryView.url, libraryView.artist, libraryView.author, libraryView.description, libraryView.genre, libraryView.title, libraryView.status, libraryView.thumbnail_url, libraryView.favorite, libraryView.last_update, libraryView.next_update, libraryView.initialized, libraryView.viewer, libraryView.chapter_flags, libraryView.cover_last_modified, libraryView.date_added, libraryView.update_strategy, libraryView.calculate_interval, libraryView.last_modified_at, libraryView.favorite_modified_at, libraryView.version, libraryView.is_syncing, libraryView.totalCount, libraryView.readCount, libraryView.latestUpload, libraryView.chapterFetchedAt, libraryView.lastRead, libraryView.bookmarkCount, libraryView.category${"\n"}" +
      "FROM libraryView") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)?.let { mangasAdapter.genreAdapter.decode(it) },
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
      mangasAdapter.update_strategyAdapter.decode(cursor.getLong(18)!!),
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21),
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getDouble(25)!!,
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getDouble(29)!!,
      cursor.getLong(30)!!
    )
  }

  /**
   * Passes the LibraryView constructor as the mapper, so its parameters must keep the same order
   * and types as the mapper's.
   */
  public fun library(): Query<LibraryView> = library(::LibraryView)
}
