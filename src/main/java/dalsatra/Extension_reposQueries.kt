/*
 * Wraps the SQL statements for the extension_repos table as typed Kotlin calls on top of a
 * SqlDriver. Each read returns a Query whose mapper turns the five selected columns, always in the
 * order base_url, name, short_name, website, signing_key_fingerprint, into either a caller-built
 * value or an Extension_repos. Each write binds its arguments in placeholder order, awaits the
 * driver result and then notifies the "extension_repos" table key. Queries whose listeners are
 * registered on that key are told to re-run after insert, upsert, replace and delete.
 */
package dalsatra

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class Extension_reposQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * The mapper reads the columns by position, so index 2 (short_name) is the only one passed
   * through as nullable. The other four use !!, so a NULL in any of them throws when that row is
   * mapped.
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
   * Convenience overload that builds an Extension_repos straight from the five mapped columns. The
   * lookup is by exact base_url match; when nothing matches, the Query yields no row.
   */
  public fun findOne(base_url: String): Query<Extension_repos> = findOne(base_url) { base_url_,
      name, short_name, website, signing_key_fingerprint ->
    Extension_repos(
      base_url_,
      name,
      short_name,
      website,
      signing_key_fingerprint
    )
  }

  /**
   * Same column mapping as findOne, but it filters on signing_key_fingerprint instead of base_url.
   * The lookup is done by FindOneBySigningKeyFingerprintQuery below.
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

  public fun findOneBySigningKeyFingerprint(fingerprint: String): Query<Extension_repos> =
      findOneBySigningKeyFingerprint(fingerprint) { base_url, name, short_name, website,
      signing_key_fingerprint ->
    Extension_repos(
      base_url,
      name,
      short_name,
      website,
      signing_key_fingerprint
    )
  }

  /**
   * Has no parameters, so it uses the Query factory with the fixed table key instead of a custom
   * inner class. It watches "extension_repos", so it re-runs after any write in this class.
   */
  public fun <T : Any> findAll(mapper: (
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    signing_key_fingerprint: String,
  ) -> T): Query<T> = Query(1147010889, arrayOf("extension_repos"), driver, "extension_repos.sq",
      "findAll",
      """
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

  public fun findAll(): Query<Extension_repos> = findAll { base_url, name, short_name, website,
      signing_key_fingerprint ->
    Extension_repos(
      base_url,
      name,
      short_name,
      website,
      signing_key_fingerprint
    )
  }

  /**
   * COUNT(*) always returns exactly one row, so the !! on column 0 holds even when the table is
   * empty, giving 0.
   */
  public fun count(): Query<Long> = Query(1634361200, arrayOf("extension_repos"), driver,
      "extension_repos.sq", "count", """
  |SELECT COUNT(*)
  |FROM extension_repos
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Plain insert with no conflict clause. The returned Long is the driver's affected-row count
   * once the statement has finished.
   */
  public suspend fun insert(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long = driver.execute(-703627144, """
  |INSERT INTO extension_repos(base_url, name, short_name, website, signing_key_fingerprint)
  |VALUES (?, ?, ?, ?, ?)
  """.trimMargin(), 5) {
    // The parameter index starts at 0 and rises by one per bind, so the bind order must match the
    // order of the ? placeholders.
    var parameterIndex = 0
    bindString(parameterIndex++, base_url)
    bindString(parameterIndex++, name)
    bindString(parameterIndex++, short_name)
    bindString(parameterIndex++, website)
    bindString(parameterIndex++, fingerprint)
  }.await().also {
    // Notifying only after await makes listeners re-query after the row has been written, not
    // before.
    notifyQueries(-703627144) { emit ->
      emit("extension_repos")
    }
  }

  /**
   * Inserts a row, or, when a row with the same base_url already exists, overwrites its other four
   * columns instead. Nine placeholders are bound: five for VALUES and four for the SET list.
   */
  public suspend fun upsert(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long = driver.execute(-358230290, """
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
    // These four binds fill the SET placeholders, which repeat name, short_name, website and
    // fingerprint in SET order. If they are reordered, the values land in the wrong columns.
    bindString(parameterIndex++, name)
    bindString(parameterIndex++, short_name)
    bindString(parameterIndex++, website)
    bindString(parameterIndex++, fingerprint)
  }.await().also {
    notifyQueries(-358230290) { emit ->
      emit("extension_repos")
    }
  }

  /**
   * Conflicts on signing_key_fingerprint rather than base_url. A repo that keeps its fingerprint
   * but changes URL is updated in place, with base_url moved to the new value.
   */
  public suspend fun replace(
    base_url: String,
    name: String,
    short_name: String?,
    website: String,
    fingerprint: String,
  ): Long = driver.execute(-1200247595, """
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
    // Only four SET values are bound here because the fingerprint is the conflict key and stays
    // unchanged. That makes nine binds in total.
    bindString(parameterIndex++, base_url)
    bindString(parameterIndex++, name)
    bindString(parameterIndex++, short_name)
    bindString(parameterIndex++, website)
  }.await().also {
    notifyQueries(-1200247595) { emit ->
      emit("extension_repos")
    }
  }

  /**
   * Deletes by base_url. The result is 0 when no row matches, and listeners are notified either
   * way.
   */
  public suspend fun delete(base_url: String): Long = driver.execute(-855293078,
      """
  |DELETE FROM extension_repos
  |WHERE base_url = ?
  """.trimMargin(), 1) {
    var parameterIndex = 0
    bindString(parameterIndex++, base_url)
  }.await().also {
    notifyQueries(-855293078) { emit ->
      emit("extension_repos")
    }
  }

  /**
   * A custom Query subclass is used so that base_url can be bound each time execute runs, while
   * listeners attach to the same table key the writes emit.
   */
  private inner class FindOneQuery<out T : Any>(
    val base_url: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      // Registering on "extension_repos" is what links this query to the notifyQueries calls in
      // the write methods.
      driver.addListener("extension_repos", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("extension_repos", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1147024398, """
        |SELECT extension_repos.base_url, extension_repos.name, extension_repos.short_name, extension_repos.website, extension_repos.signing_key_fingerprint
        |FROM extension_repos
        |WHERE base_url = ?
        """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      // Binds base_url to the single placeholder in the WHERE clause.
      bindString(parameterIndex++, base_url)
    }

    override fun toString(): String = "extension_repos.sq:findOne"
  }

  /**
   * Mirrors FindOneQuery but binds fingerprint in the WHERE clause, giving re-run behaviour on the
   * same table key.
   */
  private inner class FindOneBySigningKeyFingerprintQuery<out T : Any>(
    val fingerprint: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("extension_repos", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("extension_repos", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-237282971, """
        |SELECT extension_repos.base_url, extension_repos.name, extension_repos.short_name, extension_repos.website, extension_repos.signing_key_fingerprint
        |FROM extension_repos
        |WHERE signing_key_fingerprint = ?
        """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, fingerprint)
    }

    /**
     * Label in the form "file:query", used when the query is printed.
     */
    override fun toString(): String = "extension_repos.sq:findOneBySigningKeyFingerprint"
  }
}
