/*
 * Declares the anime database as a set of SQLDelight query objects that share one SqlDriver, and
 * builds its schema. Callers get an instance through the companion's invoke, which passes the
 * driver and two column adapters to the private implementation. That implementation builds every
 * query object once, when it is created, so all of them run on the same driver, and transactions
 * go through the transacter inherited from SuspendingTransacterImpl. Schema.create awaits each
 * CREATE statement before issuing the next, so the statements run strictly in the order written.
 * Only the animes and animehistory tables, and the views built on them, are read through adapters.
 */
package tachiyomi.mi.data

import app.cash.sqldelight.SuspendingTransacter
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import dalsatra.Anime_syncQueries
import dalsatra.Animehistory
import dalsatra.AnimehistoryQueries
import dalsatra.Animes
import dalsatra.AnimesQueries
import dalsatra.Animes_categoriesQueries
import dalsatra.AnimesourcesQueries
import dalsatra.CategoriesQueries
import dalsatra.Custom_buttonsQueries
import dalsatra.EpisodesQueries
import dalsatra.Extension_reposQueries
import tachiyomi.data.CATEGORIES
import tachiyomi.data.EXTENSION_REPOS
import view.AnimedeletableViewQueries
import view.AnimehistoryViewQueries
import view.AnimelibViewQueries
import view.AnimeseasonsViewQueries

/**
 * The anime replica database: one query object per table or view, all on one driver.
 */
public interface AnimeDatabase : SuspendingTransacter {
  /**
   * Reads and writes the animes table through animesAdapter. The library, seasons and deletable
   * views are handed that same adapter instance.
   */
  public val animesQueries: AnimesQueries

  /**
   * Built on the driver alone, with no adapter, so the generated code maps every episodes column
   * without one.
   */
  public val episodesQueries: EpisodesQueries

  /**
   * Uses animehistoryAdapter. animehistoryViewQueries is handed the same adapter.
   */
  public val animehistoryQueries: AnimehistoryQueries

  /**
   * Reads animehistoryView as defined in Schema.create, with the history adapter.
   */
  public val animehistoryViewQueries: AnimehistoryViewQueries

  /**
   * Reads animelibView. An entry that is in several categories appears there once per category
   * row.
   */
  public val animelibViewQueries: AnimelibViewQueries

  /**
   * Reads animeseasonsView, which holds only animes whose parent_id is set.
   */
  public val animeseasonsViewQueries: AnimeseasonsViewQueries

  /**
   * Reads animedeletableView: id, source and fetch_type of top-level animes that are not
   * favorites.
   */
  public val animedeletableViewQueries: AnimedeletableViewQueries

  public val categoriesQueries: CategoriesQueries

  /**
   * Each row links one anime_id to one category_id, and _id is the only key. An anime in two
   * categories therefore has two rows, and animelibView returns it twice.
   */
  public val animes_categoriesQueries: Animes_categoriesQueries

  /**
   * Rows tie an anime_id to a remote entry through sync_id and remote_id.
   */
  public val anime_syncQueries: Anime_syncQueries

  public val animesourcesQueries: AnimesourcesQueries

  public val custom_buttonsQueries: Custom_buttonsQueries

  public val extension_reposQueries: Extension_reposQueries

  /**
   * Lets callers write AnimeDatabase.Schema and AnimeDatabase(driver, …) without naming the
   * private implementation class.
   */
  public companion object {
    /**
     * The schema is asynchronous, so create runs as a suspending block that awaits each statement.
     */
    public val Schema: SqlSchema<QueryResult.AsyncValue<Unit>>
      get() = AnimeDatabaseImpl.Schema

    /**
     * The adapters must suit the animehistory and animes column types, because every query object
     * that maps those tables uses them.
     */
    public operator fun invoke(
      driver: SqlDriver,
      animehistoryAdapter: Animehistory.Adapter,
      animesAdapter: Animes.Adapter,
    ): AnimeDatabase = AnimeDatabaseImpl(driver, animehistoryAdapter, animesAdapter)
  }
}

/**
 * SuspendingTransacterImpl(driver) provides the transaction calls, and they run on the same driver
 * as every query object below.
 */
private class AnimeDatabaseImpl(
  driver: SqlDriver,
  animehistoryAdapter: Animehistory.Adapter,
  animesAdapter: Animes.Adapter,
) : SuspendingTransacterImpl(driver), AnimeDatabase {
  override val animesQueries: AnimesQueries = AnimesQueries(driver, animesAdapter)

  override val episodesQueries: EpisodesQueries = EpisodesQueries(driver)

  /**
   * This is the same animehistoryAdapter instance that the history view queries receive.
   */
  override val animehistoryQueries: AnimehistoryQueries =
      AnimehistoryQueries(driver, animehistoryAdapter)

  override val animehistoryViewQueries: AnimehistoryViewQueries =
      AnimehistoryViewQueries(driver, animehistoryAdapter)

  override val animelibViewQueries: AnimelibViewQueries = AnimelibViewQueries(driver, animesAdapter)

  override val animeseasonsViewQueries: AnimeseasonsViewQueries =
      AnimeseasonsViewQueries(driver, animesAdapter)

  override val animedeletableViewQueries: AnimedeletableViewQueries =
      AnimedeletableViewQueries(driver, animesAdapter)

  override val categoriesQueries: CategoriesQueries = CategoriesQueries(driver)

  override val animes_categoriesQueries: Animes_categoriesQueries = Animes_categoriesQueries(driver)

  override val anime_syncQueries: Anime_syncQueries = Anime_syncQueries(driver)

  override val animesourcesQueries: AnimesourcesQueries = AnimesourcesQueries(driver)

  override val custom_buttonsQueries: Custom_buttonsQueries = Custom_buttonsQueries(driver)

  override val extension_reposQueries: Extension_reposQueries = Extension_reposQueries(driver)

  /**
   * Version 1. create builds the whole schema in a single pass.
   */
  public object Schema : SqlSchema<QueryResult.AsyncValue<Unit>> {
    override val version: Long
      get() = 1

    /**
     * Tables first, then the views, each view after the ones it reads.
     */
    override fun create(driver: SqlDriver): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
      // parent_id separates top-level entries (NULL) from seasons (non-NULL); every view below
      // filters or groups on it. season_number is REAL, so it can hold fractional season numbers.
      driver.execute(null, """
          |CREATE TABLE animes(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    source INTEGER NOT NULL,
          |    url TEXT NOT NULL,
          |    artist TEXT,
          |    author TEXT,
          |    description TEXT,
          |    genre TEXT,
          |    title TEXT NOT NULL,
          |    status INTEGER NOT NULL,
          |    thumbnail_url TEXT,
          |    favorite INTEGER NOT NULL,
          |    last_update INTEGER,
          |    next_update INTEGER,
          |    initialized INTEGER NOT NULL,
          |    viewer INTEGER NOT NULL,
          |    episode_flags INTEGER NOT NULL,
          |    cover_last_modified INTEGER NOT NULL,
          |    date_added INTEGER NOT NULL,
          |    update_strategy INTEGER NOT NULL,
          |    calculate_interval INTEGER NOT NULL,
          |    last_modified_at INTEGER NOT NULL,
          |    favorite_modified_at INTEGER,
          |    version INTEGER NOT NULL,
          |    is_syncing INTEGER NOT NULL,
          |    fetch_type INTEGER NOT NULL,
          |    parent_id INTEGER,
          |    season_flags INTEGER NOT NULL,
          |    season_number REAL NOT NULL,
          |    season_source_order INTEGER NOT NULL,
          |    background_url TEXT,
          |    background_last_modified INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // anime_id points to animes._id, but no foreign key enforces it. seen, bookmark and
      // fillermark are INTEGER flags that the views add up with sum(), so they only count
      // correctly while they hold 0 or 1. For example, seen values 1, 1 and 0 give seenCount 2.
      driver.execute(null, """
          |CREATE TABLE episodes(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    anime_id INTEGER NOT NULL,
          |    url TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    scanlator TEXT,
          |    seen INTEGER NOT NULL,
          |    bookmark INTEGER NOT NULL,
          |    last_second_seen INTEGER NOT NULL,
          |    total_seconds INTEGER NOT NULL,
          |    episode_number REAL NOT NULL,
          |    source_order INTEGER NOT NULL,
          |    date_fetch INTEGER NOT NULL,
          |    date_upload INTEGER NOT NULL,
          |    last_modified_at INTEGER NOT NULL,
          |    version INTEGER NOT NULL,
          |    is_syncing INTEGER NOT NULL,
          |    summary TEXT,
          |    preview_url TEXT,
          |    fillermark INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // UNIQUE episode_id is the target of AnimehistoryQueries.upsert's ON CONFLICT.
      driver.execute(null, """
          |CREATE TABLE animehistory(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    episode_id INTEGER NOT NULL UNIQUE,
          |    last_seen INTEGER
          |)
          """.trimMargin(), 0).await()
      // Runs the categories statement imported from tachiyomi.data. It runs at this point, among
      // the other tables and before any view.
      driver.execute(null, CATEGORIES, 0).await()
      // No constraint stops the same anime and category pair from being stored twice.
      driver.execute(null, """
          |CREATE TABLE animes_categories(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    anime_id INTEGER NOT NULL,
          |    category_id INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // last_episode_seen is REAL while total_episodes is INTEGER. start_date and finish_date are
      // NOT NULL integers.
      driver.execute(null, """
          |CREATE TABLE anime_sync(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    anime_id INTEGER NOT NULL,
          |    sync_id INTEGER NOT NULL,
          |    remote_id INTEGER NOT NULL,
          |    library_id INTEGER,
          |    title TEXT NOT NULL,
          |    last_episode_seen REAL NOT NULL,
          |    total_episodes INTEGER NOT NULL,
          |    status INTEGER NOT NULL,
          |    score REAL NOT NULL,
          |    remote_url TEXT NOT NULL,
          |    start_date INTEGER NOT NULL,
          |    finish_date INTEGER NOT NULL,
          |    private INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // AnimesourcesQueries.upsert's ON CONFLICT(_id) needs _id as the key.
      driver.execute(null, """
          |CREATE TABLE animesources(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    lang TEXT NOT NULL,
          |    name TEXT NOT NULL
          |)
          """.trimMargin(), 0).await()
      // content, longPressContent and onStartup are all NOT NULL, so a button stores empty text
      // rather than NULL. isFavorite is an integer flag.
      driver.execute(null, """
          |CREATE TABLE custom_buttons(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    name TEXT NOT NULL,
          |    isFavorite INTEGER NOT NULL,
          |    sortIndex INTEGER NOT NULL,
          |    content TEXT NOT NULL,
          |    longPressContent TEXT NOT NULL,
          |    onStartup TEXT NOT NULL
          |)
          """.trimMargin(), 0).await()
      // Runs the extension repos statement imported from tachiyomi.data, after the last table and
      // before the views.
      driver.execute(null, EXTENSION_REPOS, 0).await()
      // One row per anime with history: each history row carries the anime's newest seen time
      // and the episode it belongs to. SQLite takes the bare episode_id of a max() group from the
      // row holding the maximum.
      driver.execute(null, """
          |CREATE VIEW animehistoryView AS
          |SELECT
          |    H._id AS id,
          |    A._id AS animeId,
          |    E._id AS episodeId,
          |    A.title,
          |    A.thumbnail_url AS thumbnailUrl,
          |    A.source,
          |    A.favorite,
          |    A.cover_last_modified,
          |    E.episode_number AS episodeNumber,
          |    H.last_seen AS seenAt,
          |    MS.last_seen AS maxSeenAt,
          |    MS.episode_id AS maxSeenAtEpisodeId
          |FROM animes A
          |JOIN episodes E ON A._id = E.anime_id
          |JOIN animehistory H ON E._id = H.episode_id
          |JOIN (
          |    SELECT E2.anime_id, H2.episode_id, max(H2.last_seen) AS last_seen
          |    FROM episodes E2
          |    JOIN animehistory H2 ON E2._id = H2.episode_id
          |    GROUP BY E2.anime_id
          |) MS ON A._id = MS.anime_id
          """.trimMargin(), 0).await()
      // Holds the newest last_seen of each anime that has history; an anime with no history has no
      // row. max() skips NULL values, so a group whose last_seen values are all NULL yields NULL.
      // The views below LEFT JOIN this view and coalesce the result to 0.
      driver.execute(null, """
          |CREATE VIEW animehistorystatsView AS
          |SELECT E.anime_id, max(H.last_seen) AS lastSeen
          |FROM episodes E
          |JOIN animehistory H ON E._id = H.episode_id
          |GROUP BY E.anime_id
          """.trimMargin(), 0).await()
      // Seasons (animes with a parent) with the counts of their own episodes; zeros, never NULL,
      // for a season without episodes.
      driver.execute(null, """
          |CREATE VIEW animeseasonsView AS
          |SELECT
          |    A.*,
          |    coalesce(E.total, 0) AS totalCount,
          |    coalesce(E.seenCount, 0) AS seenCount,
          |    coalesce(E.latestUpload, 0) AS latestUpload,
          |    coalesce(E.fetchedAt, 0) AS episodeFetchedAt,
          |    coalesce(HS.lastSeen, 0) AS lastSeen,
          |    coalesce(E.bookmarkCount, 0) AS bookmarkCount,
          |    coalesce(E.fillermarkCount, 0) AS fillermarkCount
          |FROM animes A
          |LEFT JOIN (
          |    SELECT
          |        anime_id,
          |        count(*) AS total,
          |        sum(seen) AS seenCount,
          |        max(date_upload) AS latestUpload,
          |        max(date_fetch) AS fetchedAt,
          |        sum(bookmark) AS bookmarkCount,
          |        sum(fillermark) AS fillermarkCount
          |    FROM episodes
          |    GROUP BY anime_id
          |) E ON A._id = E.anime_id
          |LEFT JOIN animehistorystatsView HS ON A._id = HS.anime_id
          |WHERE A.parent_id IS NOT NULL
          """.trimMargin(), 0).await()
      // The seasons of each parent summed up. A season counts as seen once it has episodes and
      // all of them are seen.
      driver.execute(null, """
          |CREATE VIEW animeseasonstatsView AS
          |SELECT
          |    parent_id,
          |    count(*) AS child_count,
          |    sum(totalCount > 0 AND seenCount = totalCount) AS fully_seen_seasons,
          |    max(latestUpload) AS max_latest_upload,
          |    max(episodeFetchedAt) AS max_fetched_at,
          |    max(lastSeen) AS max_last_seen,
          |    sum(bookmarkCount) AS total_bookmarks,
          |    sum(fillermarkCount) AS total_fillermarks
          |FROM animeseasonsView
          |GROUP BY parent_id
          """.trimMargin(), 0).await()
      // Top-level library entries. One with seasons counts its seasons (total, fully seen) and
      // takes the newest dates and summed marks of them; one without counts its own episodes. One
      // row per category, category 0 when in none; zeros, never NULL.
      driver.execute(null, """
          |CREATE VIEW animelibView AS
          |SELECT
          |    A.*,
          |    coalesce(SS.child_count, E.total, 0) AS totalCount,
          |    coalesce(SS.fully_seen_seasons, E.seenCount, 0) AS seenCount,
          |    coalesce(SS.max_latest_upload, E.latestUpload, 0) AS latestUpload,
          |    coalesce(SS.max_fetched_at, E.fetchedAt, 0) AS episodeFetchedAt,
          |    coalesce(SS.max_last_seen, HS.lastSeen, 0) AS lastSeen,
          |    coalesce(SS.total_bookmarks, E.bookmarkCount, 0) AS bookmarkCount,
          |    coalesce(SS.total_fillermarks, E.fillermarkCount, 0) AS fillermarkCount,
          |    coalesce(AC.category_id, 0) AS category
          |FROM animes A
          |LEFT JOIN (
          |    SELECT
          |        anime_id,
          |        count(*) AS total,
          |        sum(seen) AS seenCount,
          |        max(date_upload) AS latestUpload,
          |        max(date_fetch) AS fetchedAt,
          |        sum(bookmark) AS bookmarkCount,
          |        sum(fillermark) AS fillermarkCount
          |    FROM episodes
          |    GROUP BY anime_id
          |) E ON A._id = E.anime_id
          |LEFT JOIN animehistorystatsView HS ON A._id = HS.anime_id
          |LEFT JOIN animeseasonstatsView SS ON A._id = SS.parent_id
          |LEFT JOIN animes_categories AC ON A._id = AC.anime_id
          |WHERE A.favorite = 1 AND A.parent_id IS NULL
          """.trimMargin(), 0).await()
      // Top-level animes outside the library.
      driver.execute(null, """
          |CREATE VIEW animedeletableView AS
          |SELECT _id, source, fetch_type
          |FROM animes
          |WHERE favorite = 0 AND parent_id IS NULL
          """.trimMargin(), 0).await()
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
    }
  }
}
