/*
 * Wraps the animes table for a SqlDriver. Reads return Query objects, and each write runs one
 * statement, awaits the driver's row count and then notifies listeners. Every read shares one
 * private reader that pulls the 31 columns by position and decodes three of them through the
 * adapter given at construction. So the column order in every SELECT must stay in step with that
 * reader and with the mapper's parameters. Reads with arguments use private inner Query subclasses
 * that bind those arguments and register on the driver; the others use the library's Query factory
 * with a fixed identifier.
 */
package dalsatra

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * Reads and writes on the animes table. Each read listens on the tables it reads; each write
 * emits the tables it changes. Four typed reads build their rows through the mapper vals of this
 * package.
 */
public class AnimesQueries(
  driver: SqlDriver,
  private val animesAdapter: Animes.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Builds a query for the row whose _id is id. Each cursor row goes through the private animes
   * reader, which hands the decoded columns to mapper, so callers can project into any non-null
   * type. A missing id simply yields no rows.
   */
  public fun <T : Any> getAnimeById(id: Long, mapper: (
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
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
  ) -> T): Query<T> = GetAnimeByIdQuery(id) { cursor -> animes(cursor, mapper) }

  /**
   * Uses the Animes constructor as the mapper, which works only because its parameter order equals
   * the order in which the reader passes the columns.
   */
  public fun getAnimeById(id: Long): Query<Animes> = getAnimeById(id, ::Animes)

  /**
   * Binds url and then source to the two placeholders of its WHERE clause, in that order, at each
   * execution.
   */
  public fun <T : Any> getAnimeByUrlAndSource(
    url: String,
    source: Long,
    mapper: (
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
      season_flags: Long,
      season_number: Double,
      season_source_order: Long,
      background_url: String?,
      background_last_modified: Long,
    ) -> T,
  ): Query<T> = GetAnimeByUrlAndSourceQuery(url, source) { cursor -> animes(cursor, mapper) }

  /**
   * Maps each matching row straight into Animes through its constructor.
   */
  public fun getAnimeByUrlAndSource(url: String, source: Long): Query<Animes> =
      getAnimeByUrlAndSource(url, source, ::Animes)

  /**
   * Reads every row stored with favorite = 1 and does not filter on parent_id, so seasons marked
   * favorite come back alongside their parents. Built with the library factory, it listens on
   * animes alone under the fixed identifier given first.
   */
  public fun <T : Any> getFavorites(mapper: (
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
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
  ) -> T): Query<T> = Query(1_250_388_174, arrayOf("animes"), driver, "animes.sq",
      "getFavorites", """
  |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
  |FROM animes
  |WHERE favorite = 1
  """.trimMargin()) { cursor -> animes(cursor, mapper) }

  /**
   * Passes getFavoritesMapper rather than the Animes constructor; the declared result is still
   * Query<Animes>.
   */
  public fun getFavorites(): Query<Animes> = getFavorites(getFavoritesMapper)

  /**
   * Restricts favorites to one source. The argument is bound to the source column, not to _id.
   */
  public fun <T : Any> getFavoriteBySourceId(sourceId: Long, mapper: (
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
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
  ) -> T): Query<T> = GetFavoriteBySourceIdQuery(sourceId) { cursor -> animes(cursor, mapper) }

  /**
   * Maps through getFavoriteBySourceIdMapper into Animes.
   */
  public fun getFavoriteBySourceId(sourceId: Long): Query<Animes> =
      getFavoriteBySourceId(sourceId, getFavoriteBySourceIdMapper)

  /**
   * Library animes with one of [statuses] whose next update lies in the future, soonest first.
   */
  public fun <T : Any> getUpcomingAnime(statuses: Collection<Long>, mapper: (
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
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
  ) -> T): Query<T> = GetUpcomingAnimeQuery(statuses) { cursor -> animes(cursor, mapper) }

  /**
   * Maps through getUpcomingAnimeMapper and passes statuses on unchanged; each value is bound to
   * one placeholder.
   */
  public fun getUpcomingAnime(statuses: Collection<Long>): Query<Animes> =
      getUpcomingAnime(statuses, getUpcomingAnimeMapper)

  /**
   * Animes outside the library with at least one episode marked seen.
   */
  public fun <T : Any> getWatchedAnimeNotInLibrary(mapper: (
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
    season_flags: Long,
    season_number: Double,
    season_source_order: Long,
    background_url: String?,
    background_last_modified: Long,
  ) -> T): Query<T> = Query(-826_517_093, arrayOf("animes", "episodes"), driver,
      "animes.sq", "getWatchedAnimeNotInLibrary", """
  |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
  |FROM animes
  |WHERE favorite = 0 AND _id IN (
  |    SELECT anime_id FROM episodes WHERE seen = 1
  |)
  """.trimMargin()) { cursor -> animes(cursor, mapper) }

  /**
   * Maps through getWatchedAnimeNotInLibraryMapper. Its query listens on both animes and episodes,
   * so a write announcing either table re-runs it.
   */
  public fun getWatchedAnimeNotInLibrary(): Query<Animes> =
      getWatchedAnimeNotInLibrary(getWatchedAnimeNotInLibraryMapper)

  /**
   * last_insert_rowid() is per connection, so run it on the same connection and right after insert
   * to get that row's _id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(-688_023_511, driver,
      "animes.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds one anime and returns the driver's row count. A season passes its parent's _id as
   * parentId. last_modified_at and is_syncing start at 0 and favorite_modified_at at NULL.
   */
  public suspend fun insert(
    source: Long,
    url: String,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String,
    status: Long,
    thumbnailUrl: String?,
    favorite: Boolean,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean,
    viewerFlags: Long,
    episodeFlags: Long,
    coverLastModified: Long,
    dateAdded: Long,
    updateStrategy: AnimeUpdateStrategy,
    calculateInterval: Long,
    version: Long,
    fetchType: FetchType,
    parentId: Long?,
    seasonFlags: Long,
    seasonNumber: Double,
    seasonSourceOrder: Long,
    backgroundUrl: String?,
    backgroundLastModified: Long,
  ): Long = driver.execute(-1_745_306_829, """
      |INSERT INTO animes(source, url, artist, author, description, genre, title, status, thumbnail_url, favorite, last_update, next_update, initialized, viewer, episode_flags, cover_last_modified, date_added, update_strategy, calculate_interval, last_modified_at, version, is_syncing, fetch_type, parent_id, season_flags, season_number, season_source_order, background_url, background_last_modified)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0, ?, ?, ?, ?, ?, ?, ?)
      """.trimMargin(), 27) {
        // The index starts at 0 and each bind advances it once, so the bind order must match the
        // placeholder order of the VALUES list exactly. Swapping two lines would store values in
        // the wrong columns.
        var parameterIndex = 0
        bindLong(parameterIndex++, source)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, artist)
        bindString(parameterIndex++, author)
        bindString(parameterIndex++, description)
        // A null genre binds NULL directly; a non-null list is first turned into a single string
        // by the genre adapter.
        bindString(parameterIndex++, genre?.let { animesAdapter.genreAdapter.encode(it) })
        bindString(parameterIndex++, title)
        bindLong(parameterIndex++, status)
        bindString(parameterIndex++, thumbnailUrl)
        // The driver stores the Boolean as an integer, and the favorites reads compare it with 1.
        bindBoolean(parameterIndex++, favorite)
        bindLong(parameterIndex++, lastUpdate)
        bindLong(parameterIndex++, nextUpdate)
        bindBoolean(parameterIndex++, initialized)
        bindLong(parameterIndex++, viewerFlags)
        bindLong(parameterIndex++, episodeFlags)
        bindLong(parameterIndex++, coverLastModified)
        bindLong(parameterIndex++, dateAdded)
        // Stores the Long the adapter produces. The reader decodes it with the same adapter, so
        // encode and decode must agree.
        bindLong(parameterIndex++, animesAdapter.update_strategyAdapter.encode(updateStrategy))
        bindLong(parameterIndex++, calculateInterval)
        // version lands at index 19, not 20, because last_modified_at, which sits between
        // calculate_interval and version, is the literal 0 in the SQL and takes no placeholder.
        bindLong(parameterIndex++, version)
        // is_syncing is also a literal 0, so fetch_type takes index 20.
        bindLong(parameterIndex++, animesAdapter.fetch_typeAdapter.encode(fetchType))
        // Null stores NULL for a row without a parent.
        bindLong(parameterIndex++, parentId)
        bindLong(parameterIndex++, seasonFlags)
        // bindDouble keeps fractional season numbers such as 1.5 exact.
        bindDouble(parameterIndex++, seasonNumber)
        bindLong(parameterIndex++, seasonSourceOrder)
        bindString(parameterIndex++, backgroundUrl)
        // The last bind uses index 26, giving 27 values, the count passed to execute above.
        bindLong(parameterIndex++, backgroundLastModified)
      }.await()
      .also {
        // Reuses the statement's identifier and emits animes. That wakes every read in this class,
        // including getWatchedAnimeNotInLibrary through its animes listener. It runs only after
        // await returns.
        notifyQueries(-1_745_306_829) { emit ->
          emit("animes")
        }
      }

  /**
   * Partial update of the row whose _id is animeId. A null argument keeps the current value
   * through coalesce, so this can never set a column to NULL.
   */
  public suspend fun update(
    source: Long?,
    url: String?,
    artist: String?,
    author: String?,
    description: String?,
    genre: List<String>?,
    title: String?,
    status: Long?,
    thumbnailUrl: String?,
    favorite: Boolean?,
    lastUpdate: Long?,
    nextUpdate: Long?,
    initialized: Boolean?,
    viewer: Long?,
    episodeFlags: Long?,
    coverLastModified: Long?,
    dateAdded: Long?,
    updateStrategy: AnimeUpdateStrategy?,
    calculateInterval: Long?,
    version: Long?,
    isSyncing: Long?,
    fetchType: FetchType?,
    parentId: Long?,
    seasonFlags: Long?,
    seasonNumber: Double?,
    seasonSourceOrder: Long?,
    backgroundUrl: String?,
    backgroundLastModified: Long?,
    animeId: Long,
  ): Long = driver.execute(381_950_442, """
      |UPDATE animes
      |SET source = coalesce(?, source),
      |    url = coalesce(?, url),
      |    artist = coalesce(?, artist),
      |    author = coalesce(?, author),
      |    description = coalesce(?, description),
      |    genre = coalesce(?, genre),
      |    title = coalesce(?, title),
      |    status = coalesce(?, status),
      |    thumbnail_url = coalesce(?, thumbnail_url),
      |    favorite = coalesce(?, favorite),
      |    last_update = coalesce(?, last_update),
      |    next_update = coalesce(?, next_update),
      |    initialized = coalesce(?, initialized),
      |    viewer = coalesce(?, viewer),
      |    episode_flags = coalesce(?, episode_flags),
      |    cover_last_modified = coalesce(?, cover_last_modified),
      |    date_added = coalesce(?, date_added),
      |    update_strategy = coalesce(?, update_strategy),
      |    calculate_interval = coalesce(?, calculate_interval),
      |    version = coalesce(?, version),
      |    is_syncing = coalesce(?, is_syncing),
      |    fetch_type = coalesce(?, fetch_type),
      |    parent_id = coalesce(?, parent_id),
      |    season_flags = coalesce(?, season_flags),
      |    season_number = coalesce(?, season_number),
      |    season_source_order = coalesce(?, season_source_order),
      |    background_url = coalesce(?, background_url),
      |    background_last_modified = coalesce(?, background_last_modified)
      |WHERE _id = ?
      """.trimMargin(), 29) {
        // Uses the same counting scheme as insert: 28 SET placeholders, then the WHERE id, for the
        // 29 values announced to execute.
        var parameterIndex = 0
        bindLong(parameterIndex++, source)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, artist)
        bindString(parameterIndex++, author)
        bindString(parameterIndex++, description)
        // A null genre binds NULL, which coalesce replaces with the stored genre; the adapter runs
        // only for a non-null list.
        bindString(parameterIndex++, genre?.let { animesAdapter.genreAdapter.encode(it) })
        bindString(parameterIndex++, title)
        bindLong(parameterIndex++, status)
        bindString(parameterIndex++, thumbnailUrl)
        // A null favorite keeps the stored flag, while true or false overwrites it.
        bindBoolean(parameterIndex++, favorite)
        bindLong(parameterIndex++, lastUpdate)
        bindLong(parameterIndex++, nextUpdate)
        bindBoolean(parameterIndex++, initialized)
        bindLong(parameterIndex++, viewer)
        bindLong(parameterIndex++, episodeFlags)
        bindLong(parameterIndex++, coverLastModified)
        bindLong(parameterIndex++, dateAdded)
        // Encoding happens only for a non-null strategy, so null reaches coalesce and leaves
        // update_strategy as it is.
        bindLong(
          parameterIndex++,
          updateStrategy?.let { animesAdapter.update_strategyAdapter.encode(it) },
        )
        bindLong(parameterIndex++, calculateInterval)
        bindLong(parameterIndex++, version)
        // Unlike insert, update can set is_syncing. last_modified_at and favorite_modified_at are
        // absent from the SET list, so this method never changes them.
        bindLong(parameterIndex++, isSyncing)
        // Uses the same null-skipping encode as updateStrategy, for fetch_type.
        bindLong(parameterIndex++, fetchType?.let { animesAdapter.fetch_typeAdapter.encode(it) })
        bindLong(parameterIndex++, parentId)
        bindLong(parameterIndex++, seasonFlags)
        // A null seasonNumber keeps the stored value; a value such as 2.0 overwrites it.
        bindDouble(parameterIndex++, seasonNumber)
        bindLong(parameterIndex++, seasonSourceOrder)
        bindString(parameterIndex++, backgroundUrl)
        bindLong(parameterIndex++, backgroundLastModified)
        // animeId takes index 28, the WHERE placeholder. An unknown id updates no row, and the
        // method returns 0.
        bindLong(parameterIndex++, animeId)
      }.await()
      .also {
        // Emits animes whatever the returned count, so listening queries re-run even after an
        // update that matched no row.
        notifyQueries(381_950_442) { emit ->
          emit("animes")
        }
      }

  /**
   * Reads the 31 animes columns of the cursor's row, in table order, into [mapper].
   */
  private fun <T : Any> animes(cursor: SqlCursor, mapper: (
    Long,
    Long,
    String,
    String?,
    String?,
    String?,
    List<String>?,
    String,
    Long,
    String?,
    Boolean,
    Long?,
    Long?,
    Boolean,
    Long,
    Long,
    Long,
    Long,
    AnimeUpdateStrategy,
    Long,
    Long,
    Long?,
    Long,
    Long,
    FetchType,
    Long?,
    Long,
    Double,
    Long,
    String?,
    Long,
  ) -> T): T = mapper(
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
    cursor.getLong(30)!!
  )

  /**
   * Query subclass for getAnimeById. It keeps id for binding at each execution, and the base Query
   * applies the cursor mapper to every row.
   */
  private inner class GetAnimeByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Registers only for the animes table, so only writes that emit animes make this query re-run.
    override fun addListener(listener: Listener) {
      driver.addListener("animes", listener = listener)
    }

    // Must use the same table name as addListener, so the listener is removed from the same table
    // it was added to.
    override fun removeListener(listener: Listener) {
      driver.removeListener("animes", listener = listener)
    }

    // The fixed first argument lets the driver reuse a prepared statement; 1 is the parameter
    // count for the single _id placeholder.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_067_613_308, """
    |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
    |FROM animes
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      // Index 0 is the only placeholder, and it is bound to id.
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "animes.sq:getAnimeById"
  }

  /**
   * Keeps both lookup keys and binds them afresh at each execution, so re-runs use the same url
   * and source.
   */
  private inner class GetAnimeByUrlAndSourceQuery<out T : Any>(
    public val url: String,
    public val source: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on animes, like the other row queries in this class.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("animes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animes", listener = listener)
    }

    /**
     * The parameter count 2 matches the url and source placeholders.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_488_275_916, """
    |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
    |FROM animes
    |WHERE url = ? AND source = ?
    """.trimMargin(), mapper, 2) {
      // url goes to index 0 and source to index 1, the order in which they appear in the WHERE
      // clause.
      var parameterIndex = 0
      bindString(parameterIndex++, url)
      bindLong(parameterIndex++, source)
    }

    override fun toString(): String = "animes.sq:getAnimeByUrlAndSource"
  }

  /**
   * Inner class so that it can reach the enclosing driver. It holds the source id for the favorite
   * = 1 AND source = ? filter.
   */
  private inner class GetFavoriteBySourceIdQuery<out T : Any>(
    public val sourceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * A write announcing animes re-runs this query for any source, not just sourceId.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("animes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animes", listener = listener)
    }

    /**
     * One placeholder, source, with a fixed identifier for statement reuse.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_199_482_750, """
    |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
    |FROM animes
    |WHERE favorite = 1 AND source = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      // sourceId fills the source placeholder at index 0.
      bindLong(parameterIndex++, sourceId)
    }

    override fun toString(): String = "animes.sq:getFavoriteBySourceId"
  }

  /**
   * Holds the statuses collection, whose size decides both the SQL text and the number of binds at
   * each execution.
   */
  private inner class GetUpcomingAnimeQuery<out T : Any>(
    public val statuses: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on animes only. The passing of time is not a table change, so a row whose
     * next_update drops into the past stays in an already delivered result until some write emits
     * animes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("animes", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("animes", listener = listener)
    }

    /**
     * The SQL text changes with the number of statuses, so it gets no cache identifier.
     * next_update holds epoch milliseconds.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments builds a parenthesised list with one placeholder per status. For three
      // statuses it yields three question marks in brackets, which are spliced into the IN clause
      // below.
      val statusesIndexes = createArguments(count = statuses.size)
      // The time test turns the current time in seconds into milliseconds. At 1,000 s the bound is
      // 1,000,000, so only rows with next_update above that pass, and they come back soonest
      // first.
      return driver.executeQuery(null, """
      |SELECT animes._id, animes.source, animes.url, animes.artist, animes.author, animes.description, animes.genre, animes.title, animes.status, animes.thumbnail_url, animes.favorite, animes.last_update, animes.next_update, animes.initialized, animes.viewer, animes.episode_flags, animes.cover_last_modified, animes.date_added, animes.update_strategy, animes.calculate_interval, animes.last_modified_at, animes.favorite_modified_at, animes.version, animes.is_syncing, animes.fetch_type, animes.parent_id, animes.season_flags, animes.season_number, animes.season_source_order, animes.background_url, animes.background_last_modified
      |FROM animes
      |WHERE favorite = 1
      |AND next_update > strftime('%s', 'now') * 1000
      |AND status IN $statusesIndexes
      |ORDER BY next_update ASC
      """.trimMargin(), mapper, statuses.size) {
        // Binds statuses in the collection's iteration order, one value per placeholder: for [1,
        // 2], index 0 gets 1 and index 1 gets 2. A duplicate status is bound twice and only
        // repeats a value inside IN.
        var parameterIndex = 0
        for (status in statuses) {
          bindLong(parameterIndex++, status)
        }
      }
    }

    override fun toString(): String = "animes.sq:getUpcomingAnime"
  }
}
