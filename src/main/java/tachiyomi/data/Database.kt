/*
 * Declares the manga replica database as one object handing out a query class per table or view,
 * and supplies the schema that creates them. Callers get an instance through Database(driver,
 * historyAdapter, mangasAdapter), which builds the private DatabaseImpl. There every query object
 * shares that driver, and transactions come from SuspendingTransacterImpl on the same driver.
 * Schema.create issues plain CREATE statements with no IF NOT EXISTS, so it must run on an empty
 * database. Every statement returns a QueryResult.AsyncValue and is awaited before the next.
 */
package tachiyomi.data

import app.cash.sqldelight.SuspendingTransacter
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import data.CategoriesQueries
import data.ChaptersQueries
import data.Excluded_scanlatorsQueries
import data.Extension_reposQueries
import data.History
import data.HistoryQueries
import data.Manga_syncQueries
import data.Mangas
import data.MangasQueries
import data.Mangas_categoriesQueries
import data.SourcesQueries
import view.HistoryViewQueries
import view.LibraryViewQueries

/**
 * The manga replica database: one query object per table or view, all on one driver.
 */
public interface Database : SuspendingTransacter {
  /**
   * All query objects below are built on one driver, so work through any of them can join a
   * transaction opened on this Database.
   */
  public val mangasQueries: MangasQueries

  public val chaptersQueries: ChaptersQueries

  public val historyQueries: HistoryQueries

  public val historyViewQueries: HistoryViewQueries

  public val libraryViewQueries: LibraryViewQueries

  public val categoriesQueries: CategoriesQueries

  public val mangas_categoriesQueries: Mangas_categoriesQueries

  public val manga_syncQueries: Manga_syncQueries

  public val excluded_scanlatorsQueries: Excluded_scanlatorsQueries

  public val sourcesQueries: SourcesQueries

  public val extension_reposQueries: Extension_reposQueries

  public companion object {
    /**
     * Forwards to the private implementation's schema, where the version and the create statements
     * live.
     */
    public val Schema: SqlSchema<QueryResult.AsyncValue<Unit>>
      get() = DatabaseImpl.Schema

    /**
     * The adapters map custom-typed columns. historyAdapter goes to the history table and history
     * view queries, and mangasAdapter to the mangas table and library view queries.
     */
    public operator fun invoke(
      driver: SqlDriver,
      historyAdapter: History.Adapter,
      mangasAdapter: Mangas.Adapter,
    ): Database = DatabaseImpl(driver, historyAdapter, mangasAdapter)
  }
}

/**
 * Private so callers depend only on Database; SuspendingTransacterImpl supplies the transaction
 * methods over the same driver the query objects use.
 */
private class DatabaseImpl(
  driver: SqlDriver,
  historyAdapter: History.Adapter,
  mangasAdapter: Mangas.Adapter,
) : SuspendingTransacterImpl(driver), Database {
  override val mangasQueries: MangasQueries = MangasQueries(driver, mangasAdapter)

  override val chaptersQueries: ChaptersQueries = ChaptersQueries(driver)

  override val historyQueries: HistoryQueries = HistoryQueries(driver, historyAdapter)

  /**
   * historyView takes readAt and readDuration from history columns, hence the history adapter.
   */
  override val historyViewQueries: HistoryViewQueries = HistoryViewQueries(driver, historyAdapter)

  /**
   * libraryView selects M.*, so it reads mangas columns and needs the same adapter as
   * mangasQueries.
   */
  override val libraryViewQueries: LibraryViewQueries = LibraryViewQueries(driver, mangasAdapter)

  override val categoriesQueries: CategoriesQueries = CategoriesQueries(driver)

  override val mangas_categoriesQueries: Mangas_categoriesQueries = Mangas_categoriesQueries(driver)

  override val manga_syncQueries: Manga_syncQueries = Manga_syncQueries(driver)

  override val excluded_scanlatorsQueries: Excluded_scanlatorsQueries =
      Excluded_scanlatorsQueries(driver)

  override val sourcesQueries: SourcesQueries = SourcesQueries(driver)

  override val extension_reposQueries: Extension_reposQueries = Extension_reposQueries(driver)

  /**
   * In historyView each history row of a manga is paired with that manga's single max row. A manga
   * with history on chapter 3 read at 10 and chapter 5 read at 20 yields two rows, both with
   * maxReadAt 20 and maxReadAtChapterId 5. A manga without history is absent, since all its joins
   * are inner.
   */
  public object Schema : SqlSchema<QueryResult.AsyncValue<Unit>> {
    override val version: Long
      get() = 1

    /**
     * Tables first, then the views, each view after the ones it reads.
     */
    override fun create(driver: SqlDriver): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
      // libraryView keeps only rows with favorite equal to 1. No column besides _id is UNIQUE, so
      // url and source alone do not stop two rows for one entry.
      driver.execute(null, """
          |CREATE TABLE mangas(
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
          |    chapter_flags INTEGER NOT NULL,
          |    cover_last_modified INTEGER NOT NULL,
          |    date_added INTEGER NOT NULL,
          |    update_strategy INTEGER NOT NULL,
          |    calculate_interval INTEGER NOT NULL,
          |    last_modified_at INTEGER NOT NULL,
          |    favorite_modified_at INTEGER,
          |    version INTEGER NOT NULL,
          |    is_syncing INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // manga_id has no REFERENCES clause, so the database does not tie chapters to a manga row.
      // libraryView sums read and bookmark, so readCount and bookmarkCount are counts only while
      // those columns hold 0 or 1.
      driver.execute(null, """
          |CREATE TABLE chapters(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    manga_id INTEGER NOT NULL,
          |    url TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    scanlator TEXT,
          |    read INTEGER NOT NULL,
          |    bookmark INTEGER NOT NULL,
          |    last_page_read INTEGER NOT NULL,
          |    chapter_number REAL NOT NULL,
          |    source_order INTEGER NOT NULL,
          |    date_fetch INTEGER NOT NULL,
          |    date_upload INTEGER NOT NULL,
          |    last_modified_at INTEGER NOT NULL,
          |    version INTEGER NOT NULL,
          |    is_syncing INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // UNIQUE chapter_id is the target of HistoryQueries.upsert's ON CONFLICT.
      driver.execute(null, """
          |CREATE TABLE history(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    chapter_id INTEGER NOT NULL UNIQUE,
          |    last_read INTEGER,
          |    time_read INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // Created from the CATEGORIES constant rather than inline, so a change to that text also
      // changes the other database that uses it.
      driver.execute(null, CATEGORIES, 0).await()
      // Nothing makes (manga_id, category_id) unique, and each row here, duplicates included,
      // becomes its own libraryView row. A favorite manga linked to categories 2 and 4 appears
      // twice, once per category.
      driver.execute(null, """
          |CREATE TABLE mangas_categories(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    manga_id INTEGER NOT NULL,
          |    category_id INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // Only _id is a key, so several rows may share manga_id and sync_id; neither view reads this
      // table.
      driver.execute(null, """
          |CREATE TABLE manga_sync(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    manga_id INTEGER NOT NULL,
          |    sync_id INTEGER NOT NULL,
          |    remote_id INTEGER NOT NULL,
          |    library_id INTEGER,
          |    title TEXT NOT NULL,
          |    last_chapter_read REAL NOT NULL,
          |    total_chapters INTEGER NOT NULL,
          |    status INTEGER NOT NULL,
          |    score REAL NOT NULL,
          |    remote_url TEXT NOT NULL,
          |    start_date INTEGER NOT NULL,
          |    finish_date INTEGER NOT NULL,
          |    private INTEGER NOT NULL
          |)
          """.trimMargin(), 0).await()
      // Has no key. libraryView's LEFT JOIN drops a chapter whose (manga_id, scanlator) appears
      // here, and a repeated pair only duplicates rows that are dropped anyway, so counts stay
      // right. A chapter with NULL scanlator never matches, since NULL = NULL is not true, and is
      // always counted.
      driver.execute(null, """
          |CREATE TABLE excluded_scanlators(
          |    manga_id INTEGER NOT NULL,
          |    scanlator TEXT NOT NULL
          |)
          """.trimMargin(), 0).await()
      // SourcesQueries.upsert's ON CONFLICT(_id) needs _id as the key.
      driver.execute(null, """
          |CREATE TABLE sources(
          |    _id INTEGER NOT NULL PRIMARY KEY,
          |    lang TEXT NOT NULL,
          |    name TEXT NOT NULL
          |)
          """.trimMargin(), 0).await()
      // base_url is the primary key and signing_key_fingerprint is UNIQUE, so two repos can share
      // neither a url nor a fingerprint.
      driver.execute(null, EXTENSION_REPOS, 0).await()
      // One row per manga with history: each history row carries the manga's newest read time
      // and the chapter it belongs to. SQLite takes the bare chapter_id of a max() group from the
      // row holding the maximum.
      driver.execute(null, """
          |CREATE VIEW historyView AS
          |SELECT
          |    H._id AS id,
          |    M._id AS mangaId,
          |    C._id AS chapterId,
          |    M.title,
          |    M.thumbnail_url AS thumbnailUrl,
          |    M.source,
          |    M.favorite,
          |    M.cover_last_modified,
          |    C.chapter_number AS chapterNumber,
          |    H.last_read AS readAt,
          |    H.time_read AS readDuration,
          |    MR.last_read AS maxReadAt,
          |    MR.chapter_id AS maxReadAtChapterId
          |FROM mangas M
          |JOIN chapters C ON M._id = C.manga_id
          |JOIN history H ON C._id = H.chapter_id
          |JOIN (
          |    SELECT C2.manga_id, H2.chapter_id, max(H2.last_read) AS last_read
          |    FROM chapters C2
          |    JOIN history H2 ON C2._id = H2.chapter_id
          |    GROUP BY C2.manga_id
          |) MR ON M._id = MR.manga_id
          """.trimMargin(), 0).await()
      // Library entries with chapter counts, leaving out chapters by a scanlator the manga
      // excludes. A manga in several categories gives one row per category; one in none gives a
      // row with category 0. Entries without chapters get zeros, never NULL.
      driver.execute(null, """
          |CREATE VIEW libraryView AS
          |SELECT
          |    M.*,
          |    coalesce(C.total, 0) AS totalCount,
          |    coalesce(C.readCount, 0) AS readCount,
          |    coalesce(C.latestUpload, 0) AS latestUpload,
          |    coalesce(C.fetchedAt, 0) AS chapterFetchedAt,
          |    coalesce(C.lastRead, 0) AS lastRead,
          |    coalesce(C.bookmarkCount, 0) AS bookmarkCount,
          |    coalesce(MC.category_id, 0) AS category
          |FROM mangas M
          |LEFT JOIN (
          |    SELECT
          |        chapters.manga_id,
          |        count(*) AS total,
          |        sum(read) AS readCount,
          |        max(date_upload) AS latestUpload,
          |        max(date_fetch) AS fetchedAt,
          |        max(history.last_read) AS lastRead,
          |        sum(bookmark) AS bookmarkCount
          |    FROM chapters
          |    LEFT JOIN excluded_scanlators ES
          |    ON chapters.manga_id = ES.manga_id AND chapters.scanlator = ES.scanlator
          |    LEFT JOIN history ON chapters._id = history.chapter_id
          |    WHERE ES.scanlator IS NULL
          |    GROUP BY chapters.manga_id
          |) C ON M._id = C.manga_id
          |LEFT JOIN mangas_categories MC ON M._id = MC.manga_id
          |WHERE M.favorite = 1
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

/**
 * The same table in both databases. Inserts leave hidden out, so it has a default.
 */
internal const val CATEGORIES: String = """
CREATE TABLE categories(
    _id INTEGER NOT NULL PRIMARY KEY,
    name TEXT NOT NULL,
    sort INTEGER NOT NULL,
    flags INTEGER NOT NULL,
    hidden INTEGER NOT NULL DEFAULT 0
)
"""

/**
 * The same table in both databases. base_url is the key of upsert's ON CONFLICT and
 * signing_key_fingerprint that of replace's.
 */
internal const val EXTENSION_REPOS: String = """
CREATE TABLE extension_repos(
    base_url TEXT NOT NULL PRIMARY KEY,
    name TEXT NOT NULL,
    short_name TEXT,
    website TEXT NOT NULL,
    signing_key_fingerprint TEXT NOT NULL UNIQUE
)
"""
