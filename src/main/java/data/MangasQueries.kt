/*
 * Runs the SQL for the mangas table through a SqlDriver and turns cursor rows into typed values.
 * Each read comes in two forms: a generic one taking a per-row mapper lambda, and a plain one that
 * passes a mapper object from this package. Full-row reads share the private mangas helper, which
 * decodes genre and update_strategy through the Mangas.Adapter given at construction; insert and
 * update encode those fields through the same adapter. Parameterless reads use the Query factory
 * with a table list, while reads with arguments use inner Query subclasses that keep those
 * arguments and bind them on every run. Writes suspend until the driver finishes and then call
 * notifyQueries with mangas, so queries listening on that table run again.
 */
package data

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import eu.kanade.tachiyomi.source.model.UpdateStrategy

/**
 * Reads and writes on the mangas table. Each read listens on the tables it reads; each write
 * emits the tables it changes. The typed reads build their rows through the mapper objects of
 * this package.
 */
public class MangasQueries(
  driver: SqlDriver,
  private val mangasAdapter: Mangas.Adapter,
) : SuspendingTransacterImpl(driver) {
  /**
   * Returns every row, with no filter and no ORDER BY, so row order is whatever SQLite yields. The
   * array names mangas as the table this Query listens on, and the integer is the identifier under
   * which the driver can cache the prepared statement. Each cursor row is handed to the shared
   * mangas helper.
   */
  public fun <T : Any> getAllManga(mapper: (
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
  ) -> T): Query<T> = Query(-1_283_064_517, arrayOf("mangas"), driver, "mangas.sq",
      "getAllManga", """
  |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
  |FROM mangas
  """.trimMargin()) { cursor -> mangas(cursor, mapper) }

  /**
   * Passes GetAllMangaFunction's invoke as the mapper, so each row comes back as a Mangas.
   */
  public fun getAllManga(): Query<Mangas> = getAllManga(GetAllMangaFunction::invoke)

  /**
   * Selects by _id. Delegates to GetMangaByIdQuery, which keeps id so it can be bound again each
   * time the query re-runs after a change to mangas.
   */
  public fun <T : Any> getMangaById(id: Long, mapper: (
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
  ) -> T): Query<T> = GetMangaByIdQuery(id) { cursor -> mangas(cursor, mapper) }

  /**
   * Same lookup, with GetMangaByIdFunction's invoke building each Mangas.
   */
  public fun getMangaById(id: Long): Query<Mangas> = getMangaById(id, GetMangaByIdFunction::invoke)

  /**
   * Matches on url and source together. GetMangaByUrlAndSourceQuery binds url first and source
   * second, the order of the placeholders in its WHERE clause.
   */
  public fun <T : Any> getMangaByUrlAndSource(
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
      chapter_flags: Long,
      cover_last_modified: Long,
      date_added: Long,
      update_strategy: UpdateStrategy,
      calculate_interval: Long,
      last_modified_at: Long,
      favorite_modified_at: Long?,
      version: Long,
      is_syncing: Long,
    ) -> T,
  ): Query<T> = GetMangaByUrlAndSourceQuery(url, source) { cursor -> mangas(cursor, mapper) }

  /**
   * Builds Mangas rows through GetMangaByUrlAndSourceFunction's invoke.
   */
  public fun getMangaByUrlAndSource(url: String, source: Long): Query<Mangas> =
      getMangaByUrlAndSource(url, source, GetMangaByUrlAndSourceFunction::invoke)

  /**
   * Keeps only rows with favorite = 1. bindBoolean on insert and update stores the flag as an
   * integer, so this comparison matches library rows. There are no parameters, so the Query
   * factory form is enough.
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
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
  ) -> T): Query<T> = Query(-1_003_618_934, arrayOf("mangas"), driver, "mangas.sq",
      "getFavorites", """
  |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
  |FROM mangas
  |WHERE favorite = 1
  """.trimMargin()) { cursor -> mangas(cursor, mapper) }

  /**
   * Builds Mangas rows through GetFavoritesFunction's invoke.
   */
  public fun getFavorites(): Query<Mangas> = getFavorites(GetFavoritesFunction::invoke)

  /**
   * Mangas outside the library with at least one chapter marked read.
   */
  public fun <T : Any> getReadMangaNotInLibrary(mapper: (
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
  ) -> T): Query<T> = Query(1_372_046_280, arrayOf("mangas", "chapters"), driver,
      "mangas.sq", "getReadMangaNotInLibrary", """
  |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
  |FROM mangas
  |WHERE favorite = 0 AND _id IN (
  |    SELECT manga_id FROM chapters WHERE read = 1
  |)
  """.trimMargin()) { cursor -> mangas(cursor, mapper) }

  /**
   * Builds Mangas rows through GetReadMangaNotInLibraryFunction's invoke. The underlying Query
   * listens on both mangas and chapters, so it re-runs when either table is emitted; the writes in
   * this class emit only mangas.
   */
  public fun getReadMangaNotInLibrary(): Query<Mangas> =
      getReadMangaNotInLibrary(GetReadMangaNotInLibraryFunction::invoke)

  /**
   * Returns library mangas of one source. GetFavoriteBySourceIdQuery binds sourceId into the
   * single source = ? placeholder.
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
    chapter_flags: Long,
    cover_last_modified: Long,
    date_added: Long,
    update_strategy: UpdateStrategy,
    calculate_interval: Long,
    last_modified_at: Long,
    favorite_modified_at: Long?,
    version: Long,
    is_syncing: Long,
  ) -> T): Query<T> = GetFavoriteBySourceIdQuery(sourceId) { cursor -> mangas(cursor, mapper) }

  /**
   * Builds Mangas rows through GetFavoriteBySourceIdFunction's invoke.
   */
  public fun getFavoriteBySourceId(sourceId: Long): Query<Mangas> =
      getFavoriteBySourceId(sourceId, GetFavoriteBySourceIdFunction::invoke)

  /**
   * Library mangas other than [id] whose title equals [title], ignoring case.
   */
  public fun <T : Any> getDuplicateLibraryManga(
    id: Long,
    title: String,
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
      chapter_flags: Long,
      cover_last_modified: Long,
      date_added: Long,
      update_strategy: UpdateStrategy,
      calculate_interval: Long,
      last_modified_at: Long,
      favorite_modified_at: Long?,
      version: Long,
      is_syncing: Long,
    ) -> T,
  ): Query<T> = GetDuplicateLibraryMangaQuery(id, title) { cursor -> mangas(cursor, mapper) }

  /**
   * Builds Mangas rows through GetDuplicateLibraryMangaFunction's invoke. Because of _id != ?, the
   * manga passed as id never reports itself. Case folding relies on SQLite's built-in lower(),
   * which changes only ASCII letters.
   */
  public fun getDuplicateLibraryManga(id: Long, title: String): Query<Mangas> =
      getDuplicateLibraryManga(id, title, GetDuplicateLibraryMangaFunction::invoke)

  /**
   * Library mangas with one of [statuses] whose next update lies in the future, soonest first.
   */
  public fun <T : Any> getUpcomingManga(statuses: Collection<Long>, mapper: (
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
  ) -> T): Query<T> = GetUpcomingMangaQuery(statuses) { cursor -> mangas(cursor, mapper) }

  /**
   * Passes the GetUpcomingMangaFunction object itself as the mapper, since it already implements
   * the 24-argument function type. GetUpcomingMangaQuery keeps statuses and binds them on every
   * run.
   */
  public fun getUpcomingManga(statuses: Collection<Long>): Query<Mangas> =
      getUpcomingManga(statuses, GetUpcomingMangaFunction)

  /**
   * Mangas whose favorite_modified_at is set, so that column is read as non-null.
   */
  public fun <T : Any> getMangasWithFavoriteTimestamp(mapper: (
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
    favorite_modified_at: Long,
    version: Long,
    is_syncing: Long,
  ) -> T): Query<T> = Query(-601_245_912, arrayOf("mangas"), driver, "mangas.sq",
      "getMangasWithFavoriteTimestamp", """
  |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
  |FROM mangas
  |WHERE favorite_modified_at IS NOT NULL
  """.trimMargin()) { cursor ->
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
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!
    )
  }

  /**
   * Builds GetMangasWithFavoriteTimestamp rows, whose favorite_modified_at is a non-null Long. The
   * generic form reads column 21 with !!, where the mangas helper reads it as nullable. The IS NOT
   * NULL filter keeps NULLs out, so that assertion holds for every row this query returns.
   */
  public fun getMangasWithFavoriteTimestamp(): Query<GetMangasWithFavoriteTimestamp> =
      getMangasWithFavoriteTimestamp(GetMangasWithFavoriteTimestampFunction::invoke)

  /**
   * Counts library mangas per source, reading source at position 0 and the count at position 1.
   * Rows are filtered before grouping, so a source with no library manga yields no row rather than
   * a zero count. Example: three favorites from one source and one from another give two rows,
   * with counts 3 and 1.
   */
  public fun <T : Any> getSourceIdWithFavoriteCount(mapper: (source: Long, count: Long) -> T):
      Query<T> = Query(-1_540_279_431, arrayOf("mangas"), driver, "mangas.sq",
      "getSourceIdWithFavoriteCount", """
  |SELECT source, count(*)
  |FROM mangas
  |WHERE favorite = 1
  |GROUP BY source
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Builds GetSourceIdWithFavoriteCount rows through that type's function object.
   */
  public fun getSourceIdWithFavoriteCount(): Query<GetSourceIdWithFavoriteCount> =
      getSourceIdWithFavoriteCount(GetSourceIdWithFavoriteCountFunction::invoke)

  /**
   * Fetches only source and url for every row, in no defined order. Neither column needs an
   * adapter, so each row goes straight into the mapper.
   */
  public fun <T : Any> getAllMangaSourceAndUrl(mapper: (source: Long, url: String) -> T): Query<T> =
      Query(-1_995_424_063, arrayOf("mangas"), driver, "mangas.sq", "getAllMangaSourceAndUrl", """
  |SELECT source, url
  |FROM mangas
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Builds GetAllMangaSourceAndUrl rows through GetAllMangaSourceAndUrlFunction's invoke.
   */
  public fun getAllMangaSourceAndUrl(): Query<GetAllMangaSourceAndUrl> =
      getAllMangaSourceAndUrl(GetAllMangaSourceAndUrlFunction::invoke)

  /**
   * Per source, how many of its mangas are outside the library; count comes first.
   */
  public fun <T : Any> getSourceIdsWithNonLibraryManga(mapper: (count: Long, source: Long) -> T):
      Query<T> = Query(478_310_275, arrayOf("mangas"), driver, "mangas.sq",
      "getSourceIdsWithNonLibraryManga", """
  |SELECT count(*) AS count, source
  |FROM mangas
  |WHERE favorite = 0
  |GROUP BY source
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Passes GetSourceIdsWithNonLibraryMangaFunction directly. Its invoke takes count and then
   * source, the same order the SELECT uses, so the positional reads line up. Both values are Long,
   * so swapping the SELECT columns would swap them silently, without a type error.
   */
  public fun getSourceIdsWithNonLibraryManga(): Query<GetSourceIdsWithNonLibraryManga> =
      getSourceIdsWithNonLibraryManga(GetSourceIdsWithNonLibraryMangaFunction)

  /**
   * last_insert_rowid() is per connection, so run it on the same connection and right after insert
   * to get that row's _id.
   */
  public fun selectLastInsertedRowId(): ExecutableQuery<Long> = Query(1_910_245_378, driver,
      "mangas.sq", "selectLastInsertedRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Adds one manga and returns the driver's row count. last_modified_at and is_syncing start at
   * 0 and favorite_modified_at at NULL.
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
    chapterFlags: Long,
    coverLastModified: Long,
    dateAdded: Long,
    updateStrategy: UpdateStrategy,
    calculateInterval: Long,
    version: Long,
  ): Long = driver.execute(-1_118_473_560, """
      |INSERT INTO mangas(source, url, artist, author, description, genre, title, status, thumbnail_url, favorite, last_update, next_update, initialized, viewer, chapter_flags, cover_last_modified, date_added, update_strategy, calculate_interval, last_modified_at, version, is_syncing)
      |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0)
      """.trimMargin(), 20) {
        // Indexes start at 0 and advance once per bind, so these calls must follow the 20
        // placeholders exactly. A skipped or reordered call shifts every later value into the
        // wrong column.
        var parameterIndex = 0
        bindLong(parameterIndex++, source)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, artist)
        bindString(parameterIndex++, author)
        bindString(parameterIndex++, description)
        // A null genre binds NULL. Otherwise the list is encoded to its stored text by the same
        // adapter that the reads decode with.
        bindString(parameterIndex++, genre?.let { mangasAdapter.genreAdapter.encode(it) })
        bindString(parameterIndex++, title)
        bindLong(parameterIndex++, status)
        bindString(parameterIndex++, thumbnailUrl)
        // bindBoolean stores the flag as an integer, which is what favorite = 1 and favorite = 0
        // in the reads compare against.
        bindBoolean(parameterIndex++, favorite)
        bindLong(parameterIndex++, lastUpdate)
        bindLong(parameterIndex++, nextUpdate)
        bindBoolean(parameterIndex++, initialized)
        bindLong(parameterIndex++, viewerFlags)
        bindLong(parameterIndex++, chapterFlags)
        bindLong(parameterIndex++, coverLastModified)
        bindLong(parameterIndex++, dateAdded)
        // updateStrategy is non-null here, so it is always encoded to its Long form before
        // binding.
        bindLong(parameterIndex++, mangasAdapter.update_strategyAdapter.encode(updateStrategy))
        bindLong(parameterIndex++, calculateInterval)
        // version binds to the 20th placeholder even though it is the 21st listed column, because
        // last_modified_at takes the literal 0 in VALUES. Example: calculateInterval goes to index
        // 18, and version goes to index 19.
        bindLong(parameterIndex++, version)
      }.await()
      .also {
        // Runs after await, so listeners learn of the insert only once the driver has executed it.
        // It uses the same identifier as the statement and emits mangas, which reaches every query
        // listening on that table.
        notifyQueries(-1_118_473_560) { emit ->
          emit("mangas")
        }
      }

  /**
   * Partial update of the row whose _id is mangaId. A null argument keeps the current value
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
    chapterFlags: Long?,
    coverLastModified: Long?,
    dateAdded: Long?,
    updateStrategy: UpdateStrategy?,
    calculateInterval: Long?,
    version: Long?,
    isSyncing: Long?,
    mangaId: Long,
  ): Long = driver.execute(1_649_384_197, """
      |UPDATE mangas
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
      |    chapter_flags = coalesce(?, chapter_flags),
      |    cover_last_modified = coalesce(?, cover_last_modified),
      |    date_added = coalesce(?, date_added),
      |    update_strategy = coalesce(?, update_strategy),
      |    calculate_interval = coalesce(?, calculate_interval),
      |    version = coalesce(?, version),
      |    is_syncing = coalesce(?, is_syncing)
      |WHERE _id = ?
      """.trimMargin(), 22) {
        // Uses the same zero-based sequence as insert, but with 22 binds: 21 SET values in column
        // order, then mangaId for the WHERE clause.
        var parameterIndex = 0
        bindLong(parameterIndex++, source)
        bindString(parameterIndex++, url)
        bindString(parameterIndex++, artist)
        bindString(parameterIndex++, author)
        bindString(parameterIndex++, description)
        // A null genre skips encoding and binds NULL, so coalesce keeps the stored text.
        bindString(parameterIndex++, genre?.let { mangasAdapter.genreAdapter.encode(it) })
        bindString(parameterIndex++, title)
        bindLong(parameterIndex++, status)
        bindString(parameterIndex++, thumbnailUrl)
        bindBoolean(parameterIndex++, favorite)
        bindLong(parameterIndex++, lastUpdate)
        bindLong(parameterIndex++, nextUpdate)
        bindBoolean(parameterIndex++, initialized)
        bindLong(parameterIndex++, viewer)
        bindLong(parameterIndex++, chapterFlags)
        bindLong(parameterIndex++, coverLastModified)
        bindLong(parameterIndex++, dateAdded)
        // The strategy is encoded only when one is given. A null binds NULL and keeps the stored
        // strategy.
        bindLong(
          parameterIndex++,
          updateStrategy?.let { mangasAdapter.update_strategyAdapter.encode(it) },
        )
        bindLong(parameterIndex++, calculateInterval)
        bindLong(parameterIndex++, version)
        // last_modified_at and favorite_modified_at are not in the SET list, so this statement
        // leaves them as they are.
        bindLong(parameterIndex++, isSyncing)
        // mangaId is bound last because the WHERE placeholder follows all the SET placeholders. An
        // id with no matching row changes nothing, and the returned count is 0.
        bindLong(parameterIndex++, mangaId)
      }.await()
      .also {
        // Emits mangas even when no row matched, so listening queries may re-run without any
        // change to the data.
        notifyQueries(1_649_384_197) { emit ->
          emit("mangas")
        }
      }

  /**
   * There is no WHERE clause, so viewer becomes 0 on every row. The 0 passed to execute is the
   * parameter count, and the returned Long is the driver's row count.
   */
  public suspend fun resetViewerFlags(): Long = driver.execute(-78_201_659, """
      |UPDATE mangas
      |SET viewer = 0
      """.trimMargin(), 0).await()
      .also {
        // Notifies mangas listeners once for the whole bulk reset rather than once per row.
        notifyQueries(-78_201_659) { emit ->
          emit("mangas")
        }
      }

  /**
   * Reads the 24 mangas columns of the cursor's row, in table order, into [mapper].
   */
  private fun <T : Any> mangas(cursor: SqlCursor, mapper: (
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
    UpdateStrategy,
    Long,
    Long,
    Long?,
    Long,
    Long,
  ) -> T): T = mapper(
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
    cursor.getLong(23)!!
  )

  /**
   * Keeps id so execute can bind it on each run. Listeners register under mangas, the same key
   * that writes emit, so any write to the table re-runs this query.
   */
  private inner class GetMangaByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    // Called when a caller starts observing the result. Registering under mangas ties this query
    // to notifyQueries emissions for that table.
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    // Uses the same table key as addListener, so the listener is removed from the set it was added
    // to.
    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    // The 1 is the number of bound parameters. The mapper here consumes the cursor; Query builds
    // it around the row lambda given at construction.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_711_840_052, """
    |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
    |FROM mangas
    |WHERE _id = ?
    """.trimMargin(), mapper, 1) {
      // The single placeholder, index 0, takes id.
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    // Labels the query by file and query name, which is what appears when the object is printed.
    override fun toString(): String = "mangas.sq:getMangaById"
  }

  /**
   * Keeps url and source for binding; a row must match both to be returned.
   */
  private inner class GetMangaByUrlAndSourceQuery<out T : Any>(
    public val url: String,
    public val source: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under mangas, so inserts and updates on the table re-run this lookup.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * Passes a parameter count of 2, one for each placeholder in the WHERE clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(806_219_375, """
    |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
    |FROM mangas
    |WHERE url = ? AND source = ?
    """.trimMargin(), mapper, 2) {
      // url goes to index 0 and source to index 1, the order of url = ? AND source = ?. Swapping
      // them would compare a String with source and a Long with url.
      var parameterIndex = 0
      bindString(parameterIndex++, url)
      bindLong(parameterIndex++, source)
    }

    override fun toString(): String = "mangas.sq:getMangaByUrlAndSource"
  }

  /**
   * Follows the GetMangaByIdQuery pattern, keeping sourceId for the source = ? placeholder.
   */
  private inner class GetFavoriteBySourceIdQuery<out T : Any>(
    public val sourceId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * favorite = 1 is fixed in the SQL text, so sourceId is the only parameter.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-358_114_920, """
    |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
    |FROM mangas
    |WHERE favorite = 1 AND source = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, sourceId)
    }

    override fun toString(): String = "mangas.sq:getFavoriteBySourceId"
  }

  /**
   * Keeps id and title. The query excludes id's own row and compares titles through lower() on
   * both sides.
   */
  private inner class GetDuplicateLibraryMangaQuery<out T : Any>(
    public val id: Long,
    public val title: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * Passes a parameter count of 2: one for _id != ? and one for lower(?).
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_127_583_406, """
    |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
    |FROM mangas
    |WHERE favorite = 1 AND _id != ? AND lower(title) = lower(?)
    """.trimMargin(), mapper, 2) {
      // id binds to _id != ? and title to lower(?), in that order. Example: for id 7 and title
      // "One", a library row with _id 9 titled "ONE" matches, while row 7 does not.
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
      bindString(parameterIndex++, title)
    }

    override fun toString(): String = "mangas.sq:getDuplicateLibraryManga"
  }

  /**
   * Keeps the statuses collection, whose size decides how many placeholders the SQL gets each time
   * it runs.
   */
  private inner class GetUpcomingMangaQuery<out T : Any>(
    public val statuses: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on mangas only, so a status or next_update change made through update re-runs this
     * query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("mangas", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("mangas", listener = listener)
    }

    /**
     * The SQL text changes with the number of statuses, so it gets no cache identifier.
     * next_update holds epoch milliseconds.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments builds the parenthesised placeholder list for IN, one ? per status. For
      // three statuses, the list holds three ? marks.
      val statusesIndexes = createArguments(count = statuses.size)
      // statuses.size is given as the parameter count, matching one value per placeholder.
      // strftime('%s', 'now') gives the current Unix time in seconds, and multiplying by 1000 puts
      // it in next_update's unit. Rows with a NULL next_update drop out, because a comparison with
      // NULL is never true.
      return driver.executeQuery(null, """
      |SELECT mangas._id, mangas.source, mangas.url, mangas.artist, mangas.author, mangas.description, mangas.genre, mangas.title, mangas.status, mangas.thumbnail_url, mangas.favorite, mangas.last_update, mangas.next_update, mangas.initialized, mangas.viewer, mangas.chapter_flags, mangas.cover_last_modified, mangas.date_added, mangas.update_strategy, mangas.calculate_interval, mangas.last_modified_at, mangas.favorite_modified_at, mangas.version, mangas.is_syncing
      |FROM mangas
      |WHERE favorite = 1
      |AND next_update > strftime('%s', 'now') * 1000
      |AND status IN $statusesIndexes
      |ORDER BY next_update ASC
      """.trimMargin(), mapper, statuses.size) {
        var parameterIndex = 0
        // Binds each status in the collection's iteration order, at indexes 0 through size minus
        // 1. The order does not affect which rows IN matches.
        for (status in statuses) {
          bindLong(parameterIndex++, status)
        }
      }
    }

    /**
     * Labels the query by file and name, the same way as the other inner queries.
     */
    override fun toString(): String = "mangas.sq:getUpcomingManga"
  }
}
