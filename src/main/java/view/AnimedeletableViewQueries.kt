/*
 * Reads rows of animedeletableView through SQLDelight. A generic overload does the cursor work and
 * hands each row to a caller-supplied mapper. A default overload reuses it to build
 * AnimedeletableView objects.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver
import dalsatra.Animes
import eu.kanade.tachiyomi.animesource.model.FetchType

class AnimedeletableViewQueries(
  driver: SqlDriver,
  private val animesAdapter: Animes.Adapter
) : SuspendingTransacterImpl(driver) {
  /**
   * Listing "animes" lets the query notify listeners when that table changes. Columns are read by
   * position 0 to 2 in SELECT order, and !! asserts that each one is non-null. The stored Long in
   * fetch_type is decoded into a FetchType through the adapter.
   */
  public fun <T : Any> getDeletableParentAnime(mapper: (
    _id: Long,
    source: Long,
    fetch_type: FetchType,
  ) -> T): Query<T> = Query(-799907164, arrayOf("animes"), driver, "animedeletableView.sq",
      "getDeletableParentAnime", """
  |SELECT animedeletableView._id, animedeletableView.source, animedeletableView.fetch_type
  |FROM animedeletableView
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      animesAdapter.fetch_typeAdapter.decode(cursor.getLong(2)!!)
    )
  }

  /**
   * Delegates to the mapper overload, passing the data class constructor as the mapper.
   */
  public fun getDeletableParentAnime(): Query<AnimedeletableView> = getDeletableParentAnime { _id,
      source, fetch_type ->
    AnimedeletableView(
      _id,
      source,
      fetch_type
    )
  }
}
