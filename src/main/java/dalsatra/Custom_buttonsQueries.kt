/*
 * Wraps the custom_buttons table in SQLDelight statements: a listing ordered by sortIndex, a
 * last-insert-rowid lookup, and suspending insert, delete and partial update. Each write awaits
 * the driver, then notifies listeners on "custom_buttons", so live findAll queries re-run. The
 * generic findAll passes columns read by position to a caller's mapper, and the plain overload
 * builds Custom_buttons from them. selectLastInsertedRowId reads the connection's last inserted
 * rowid, so it is only meaningful right after insert on the same connection.
 */
package dalsatra

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.SqlDriver

class Custom_buttonsQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indexes 0 to 6 must match the SELECT column order, and each !! throws if that column
   * comes back null.
   */
  public fun <T : Any> findAll(mapper: (
    _id: Long,
    name: String,
    isFavorite: Boolean,
    sortIndex: Long,
    content: String,
    longPressContent: String,
    onStartup: String,
  ) -> T): Query<T> = Query(-577611849, arrayOf("custom_buttons"), driver, "custom_buttons.sq",
      "findAll", """
  |SELECT custom_buttons._id, custom_buttons.name, custom_buttons.isFavorite, custom_buttons.sortIndex, custom_buttons.content, custom_buttons.longPressContent, custom_buttons.onStartup
  |FROM custom_buttons
  |ORDER BY sortIndex
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getBoolean(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun findAll(): Query<Custom_buttons> = findAll { _id, name, isFavorite, sortIndex,
      content, longPressContent, onStartup ->
    Custom_buttons(
      _id,
      name,
      isFavorite,
      sortIndex,
      content,
      longPressContent,
      onStartup
    )
  }

  /**
   * It is built with no table keys, so it is an ExecutableQuery that writes never re-run.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(548709978,
      driver, "custom_buttons.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  public suspend fun insert(
    name: String,
    isFavorite: Boolean,
    sortIndex: Long,
    content: String,
    longPressContent: String,
    onStartup: String,
  ): Long = driver.execute(903307850, """
      |INSERT INTO custom_buttons(name, isFavorite, sortIndex, content, longPressContent, onStartup)
      |VALUES (?, ?, ?, ?, ?, ?)
      """.trimMargin(), 6) {
    // Bind indexes start at 0 and advance with the six placeholders, so reordering either side
    // puts values in the wrong columns.
    var parameterIndex = 0
    bindString(parameterIndex++, name)
    bindBoolean(parameterIndex++, isFavorite)
    bindLong(parameterIndex++, sortIndex)
    bindString(parameterIndex++, content)
    bindString(parameterIndex++, longPressContent)
    bindString(parameterIndex++, onStartup)
  }.await().also { notifyQueries(903307850) { emit ->
    emit("custom_buttons")
  } }

  /**
   * Returns the driver's affected-row count, which is 0 when no row has that _id, and listeners
   * are notified even then.
   */
  public suspend fun delete(customButtonId: Long): Long = driver.execute(751641916,
      """
      |DELETE FROM custom_buttons
      |WHERE _id = ?
      """.trimMargin(), 1) {
    var parameterIndex = 0
    bindLong(parameterIndex++, customButtonId)
  }.await().also { notifyQueries(751641916) { emit ->
    emit("custom_buttons")
  } }

  /**
   * A null argument keeps the current value through coalesce, so update("x", null, null, null,
   * null, null, 5) only renames row 5, and no column can be cleared to NULL this way.
   */
  public suspend fun update(
    name: String?,
    isFavorite: Boolean?,
    sortIndex: Long?,
    content: String?,
    longPressContent: String?,
    onStartup: String?,
    customButtonId: Long,
  ): Long = driver.execute(1248254042, """
      |UPDATE custom_buttons
      |SET name = coalesce(?, name),
      |    isFavorite = coalesce(?, isFavorite),
      |    sortIndex = coalesce(?, sortIndex),
      |    content = coalesce(?, content),
      |    longPressContent = coalesce(?, longPressContent),
      |    onStartup = coalesce(?, onStartup)
      |WHERE _id = ?
      """.trimMargin(), 7) {
    var parameterIndex = 0
    bindString(parameterIndex++, name)
    bindBoolean(parameterIndex++, isFavorite)
    bindLong(parameterIndex++, sortIndex)
    bindString(parameterIndex++, content)
    bindString(parameterIndex++, longPressContent)
    bindString(parameterIndex++, onStartup)
    // customButtonId fills the seventh placeholder, the one in the WHERE clause.
    bindLong(parameterIndex++, customButtonId)
  }.await().also { notifyQueries(1248254042) { emit ->
    emit("custom_buttons")
  } }
}
