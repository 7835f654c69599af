/*
 * Generated data-access code for the extension_repos table, where each row holds a base URL, name,
 * optional short name, website and signing key fingerprint. Reads return SQLDelight Query objects
 * that map cursor columns 0 to 4 through a caller-supplied mapper, or into Extension_repos by
 * default. Writes run on the driver, await the result, then notify the "extension_repos" table.
 * Any Query whose listener was registered through addListener on that table is then told to
 * re-run.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Each write goes through the suspending driver. Each read query registers listeners on the same
 * single table name that the writes notify.
 */
public class Extension_reposQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Columns are read in SELECT order. Only short_name (index 2) may be null; a null in any other
   * column makes the !! assertion throw during mapping.
   */
  public fun <T : Any> findOne(base_url: String, mapper: (
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    signing_key_fingerprint: String,
  ) -> T): Query<T> = FindOneQuery(base_url) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * Passes the Extension_repos constructor as the mapper, so its parameter order must match the
   * five cursor columns.
   */
  public fun findOne(base_url: String): Query<Extension_repos> = findOne(base_url, ::Extension_repos)

  /**
   * Builds the same five-column mapping as findOne, but the row is filtered by
   * signing_key_fingerprint instead of base_url.
   */
  public fun <T : Any> findOneBySigningKeyFingerprint(fingerprint: String, mapper: (
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    signing_key_fingerprint: String,
  ) -> T): Query<T> = FindOneBySigningKeyFingerprintQuery(fingerprint) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun findOneBySigningKeyFingerprint(fingerprint: String): Query<Extension_repos>
      = findOneBySigningKeyFingerprint(fingerprint, ::Extension_repos)

  /**
   * Takes no parameters, so the library Query factory is enough here. Listeners attach to the
   * table named in the arrayOf list.
   */
  public fun <T : Any> findAll(mapper: (
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    signing_key_fingerprint: String,
  ) -> T): Query<T> = Query(1_871_574_697, arrayOf("extension_repos"), driver, "extension_repos.sq", "findAll", """
  |SELECT extension_repos.base_url, extension_repos.name, extension_repos.short_name, extension_repos.website, extension_repos.signing_key_fingerprint
  |FROM extension_repos
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun findAll(): Query<Extension_repos> = findAll(::Extension_repos)

  /**
   * COUNT(*) always yields one row, even for an empty table, where it is 0. That is why column 0
   * is asserted non-null.
   */
  public fun count(): Query<Long> = Query(1_425_059_536, arrayOf("extension_repos"), driver, "extension_repos.sq", "count", """
      |SELECT COUNT(*)
      |FROM extension_repos
      """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  public suspend fun insert(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long {
    // The five bindings fill the five placeholders left to right. Their order must match the
    // column list in the INSERT.
    val result = driver.execute(1_397_955_864, """
        |INSERT INTO extension_repos(base_url, name, short_name, website, signing_key_fingerprint)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          var parameterIndex = 0
          bindString(parameterIndex++, base_url)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, short_name)
          bindString(parameterIndex++, website)
          bindString(parameterIndex++, fingerprint)
        }.await()
    // Notification comes only after await, so listeners re-run against the committed row.
    notifyQueries(1_397_955_864) { emit ->
      emit("extension_repos")
    }
    return result
  }

  public suspend fun upsert(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long {
    // Nine placeholders are bound. The first five fill VALUES; the last four repeat name,
    // short_name, website and fingerprint for the SET clause. When base_url already exists, that
    // row keeps its base_url and takes the four new values.
    val result = driver.execute(1_743_352_718, """
        |INSERT INTO extension_repos(base_url, name, short_name, website, signing_key_fingerprint)
        |VALUES (?, ?, ?, ?, ?)
        |ON CONFLICT(base_url)
        |DO UPDATE
        |SET
        |    name = ?,
        |    short_name = ?,
        |    website =?,
        |    signing_key_fingerprint = ?
        |WHERE base_url = base_url
        """.trimMargin(), 9) {
          var parameterIndex = 0
          bindString(parameterIndex++, base_url)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, short_name)
          bindString(parameterIndex++, website)
          bindString(parameterIndex++, fingerprint)
          // These four bindings feed the SET placeholders in the order they appear there.
          // Reordering them would write values into the wrong columns.
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, short_name)
          bindString(parameterIndex++, website)
          bindString(parameterIndex++, fingerprint)
        }.await()
    notifyQueries(1_743_352_718) { emit ->
      emit("extension_repos")
    }
    return result
  }

  public suspend fun replace(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long {
    // Same row shape as upsert, but the conflict target is signing_key_fingerprint. An existing
    // row with that fingerprint is rewritten with the new base_url, name, short_name and website,
    // so a repository can move to a new URL under the same key.
    val result = driver.execute(-475_683_787, """
        |INSERT INTO extension_repos(base_url, name, short_name, website, signing_key_fingerprint)
        |VALUES (?, ?, ?, ?, ?)
        |ON CONFLICT(signing_key_fingerprint)
        |DO UPDATE
        |SET
        |    base_url = ?,
        |    name = ?,
        |    short_name = ?,
        |    website =?
        |WHERE signing_key_fingerprint = signing_key_fingerprint
        """.trimMargin(), 9) {
          var parameterIndex = 0
          bindString(parameterIndex++, base_url)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, short_name)
          bindString(parameterIndex++, website)
          bindString(parameterIndex++, fingerprint)
          // Fingerprint is not bound a second time because the SET clause leaves it unchanged.
          // That gives four trailing bindings, 5 + 4 = 9, matching the declared count.
          bindString(parameterIndex++, base_url)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, short_name)
          bindString(parameterIndex++, website)
        }.await()
    notifyQueries(-475_683_787) { emit ->
      emit("extension_repos")
    }
    return result
  }

  public suspend fun delete(base_url: String): Long {
    // Returns the Long the driver reports for this delete. Listeners are still notified when no
    // row matched.
    val result = driver.execute(1_246_289_930, """
        |DELETE FROM extension_repos
        |WHERE base_url = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, base_url)
        }.await()
    notifyQueries(1_246_289_930) { emit ->
      emit("extension_repos")
    }
    return result
  }

  /**
   * Holds base_url so that each re-execution after a table notification reruns the same lookup.
   */
  private inner class FindOneQuery<out T : Any>(
    public val base_url: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("extension_repos", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("extension_repos", listener = listener)
    }

    /**
     * The single placeholder at index 0 takes base_url. The mapper is applied to each returned
     * row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_871_588_206, """
    |SELECT extension_repos.base_url, extension_repos.name, extension_repos.short_name, extension_repos.website, extension_repos.signing_key_fingerprint
    |FROM extension_repos
    |WHERE base_url = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, base_url)
    }

    override fun toString(): String = "extension_repos.sq:findOne"
  }

  /**
   * Holds fingerprint for the lookup and is notified through the same "extension_repos" table
   * listener as FindOneQuery.
   */
  private inner class FindOneBySigningKeyFingerprintQuery<out T : Any>(
    public val fingerprint: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("extension_repos", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("extension_repos", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_556_408_827, """
    |SELECT extension_repos.base_url, extension_repos.name, extension_repos.short_name, extension_repos.website, extension_repos.signing_key_fingerprint
    |FROM extension_repos
    |WHERE signing_key_fingerprint = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, fingerprint)
    }

    override fun toString(): String = "extension_repos.sq:findOneBySigningKeyFingerprint"
  }
}
