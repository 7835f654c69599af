/*
 * Reads, inserts and patches manga rows through the manga database handler. The suspending lookups
 * return a single snapshot. The flow-returning ones come from subscribe calls and emit again when
 * the queried tables change, with each emission mapped through toManga or toLibraryManga. Category
 * replacement, inserts and batch updates run inside one transaction. Single and batch updates
 * share partialUpdate, so both write the same set of columns. Several writes report failure as
 * false instead of throwing.
 */
package tachiyomi.data.entries.manga

import app.cash.sqldelight.async.coroutines.awaitAsOne
import data.Mangas
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tachiyomi.data.Database
import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.model.MangaUpdate
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.library.manga.LibraryManga
import view.LibraryView

class MangaRepositoryImpl(private val handler: MangaDatabaseHandler) : MangaRepository {

    override suspend fun getMangaById(id: Long): Manga? =
        handler.awaitOneOrNull { mangasQueries.getMangaById(id) }?.let(::toManga)

    /**
     * Although this is declared suspend, it only builds the flow. A null row stays null after
     * mapping, so the flow emits null while the manga is absent.
     */
    override suspend fun getMangaByIdAsFlow(id: Long): Flow<Manga?> =
        handler.subscribeToOneOrNull { mangasQueries.getMangaById(id) }.map { it?.let(::toManga) }

    override suspend fun getMangaByUrlAndSourceId(url: String, sourceId: Long): Manga? =
        handler.awaitOneOrNull { mangasQueries.getMangaByUrlAndSource(url, sourceId) }?.let(::toManga)

    override fun getMangaByUrlAndSourceIdAsFlow(url: String, sourceId: Long): Flow<Manga?> =
        handler.subscribeToOneOrNull { mangasQueries.getMangaByUrlAndSource(url, sourceId) }.map { it?.let(::toManga) }

    override suspend fun getMangaFavorites(): List<Manga> = handler.awaitList { mangasQueries.getFavorites() }.map(::toManga)

    override suspend fun getReadMangaNotInLibrary(): List<Manga> =
        handler.awaitList { mangasQueries.getReadMangaNotInLibrary() }.map(::toManga)

    /**
     * Rows come from the library view, which carries per-entry counts and a category next to the
     * manga columns. toLibraryManga splits them into the manga and its library data.
     */
    override suspend fun getLibraryManga(): List<LibraryManga> =
        handler.awaitList { libraryViewQueries.library() }.map(::toLibraryManga)

    override fun getLibraryMangaAsFlow(): Flow<List<LibraryManga>> =
        handler.subscribeToList { libraryViewQueries.library() }.map { it.map(::toLibraryManga) }

    override fun getMangaFavoritesBySourceId(sourceId: Long): Flow<List<Manga>> =
        handler.subscribeToList { mangasQueries.getFavoriteBySourceId(sourceId) }.map { it.map(::toManga) }

    override suspend fun getDuplicateLibraryManga(id: Long, title: String): List<Manga> =
        handler.awaitList { mangasQueries.getDuplicateLibraryManga(id, title) }.map(::toManga)

    /**
     * The set of statuses is handed to the query as it is, and the result is a flow that is
     * re-mapped on every change.
     */
    override suspend fun getUpcomingManga(statuses: Set<Long>): Flow<List<Manga>> =
        handler.subscribeToList { mangasQueries.getUpcomingManga(statuses) }.map { it.map(::toManga) }

    /**
     * Any failure of the reset is swallowed and turned into false.
     */
    override suspend fun resetMangaViewerFlags(): Boolean =
        runCatching { handler.await { mangasQueries.resetViewerFlags() } }.isSuccess

    /**
     * The old links are deleted and the new ones inserted in one transaction, so the category set
     * is replaced as a whole or not at all. Passing an empty list removes every link.
     */
    override suspend fun setMangaCategories(mangaId: Long, categoryIds: List<Long>) {
        handler.await(inTransaction = true) {
            mangas_categoriesQueries.deleteMangaCategoryByMangaId(mangaId)
            categoryIds.forEach { mangas_categoriesQueries.insert(mangaId, it) }
        }
    }

    /**
     * Unlike the anime insert, the cover modification time and update strategy come from the given
     * manga. Update times start null, flags start at 0 and the version starts at 1. The returned
     * id is read in the same transaction.
     */
    override suspend fun insertManga(manga: Manga): Long? = handler.await(inTransaction = true) {
        with(manga) {
            mangasQueries.insert(
                source = source, url = url, artist = artist, author = author, description = description,
                genre = genre, title = title, status = status, thumbnailUrl = thumbnailUrl, favorite = favorite,
                lastUpdate = null, nextUpdate = null, initialized = initialized, viewerFlags = 0, chapterFlags = 0,
                coverLastModified = coverLastModified, dateAdded = dateAdded, updateStrategy = updateStrategy,
                calculateInterval = 0, version = 1,
            )
        }
        mangasQueries.selectLastInsertedRowId().awaitAsOne()
    }

    /**
     * A single update runs without a transaction, and any exception becomes false.
     */
    override suspend fun updateManga(update: MangaUpdate): Boolean =
        runCatching { handler.await { partialUpdate(update) } }.isSuccess

    /**
     * Every update runs inside one transaction. If any of them throws, none of them is kept and
     * the result is false. An empty list writes nothing and returns true.
     */
    override suspend fun updateAllManga(mangaUpdates: List<MangaUpdate>): Boolean =
        runCatching { handler.await(inTransaction = true) { mangaUpdates.forEach { partialUpdate(it) } } }.isSuccess

    /**
     * This is written as an extension on Database so it runs inside whatever block the handler
     * opened. Fields a MangaUpdate does not carry are passed as null, and the row is chosen by
     * update.id.
     */
    private suspend fun Database.partialUpdate(update: MangaUpdate) = with(update) {
        mangasQueries.update(
            source = null, url = null, artist = artist, author = author, description = description, genre = genre,
            title = title, status = status, thumbnailUrl = thumbnailUrl, favorite = favorite, lastUpdate = null,
            nextUpdate = null, initialized = null, viewer = null, chapterFlags = null, coverLastModified = null,
            dateAdded = dateAdded, updateStrategy = null, calculateInterval = null, version = null, isSyncing = null,
            mangaId = id,
        )
    }
}

/**
 * Only the columns the domain Manga takes are copied from the generated row.
 */
private fun toManga(m: Mangas) = Manga(
    id = m._id, source = m.source, favorite = m.favorite, url = m.url, title = m.title, artist = m.artist,
    author = m.author, description = m.description, genre = m.genre, status = m.status,
    thumbnailUrl = m.thumbnail_url, initialized = m.initialized, dateAdded = m.date_added,
    coverLastModified = m.cover_last_modified, updateStrategy = m.update_strategy,
)

/**
 * The manga part is built the same way as in toManga. The read and bookmark counts are widened
 * with toLong, so a read count of 3 becomes 3L.
 */
private fun toLibraryManga(l: LibraryView) = LibraryManga(
    manga = Manga(
        id = l._id, source = l.source, favorite = l.favorite, url = l.url, title = l.title, artist = l.artist,
        author = l.author, description = l.description, genre = l.genre, status = l.status,
        thumbnailUrl = l.thumbnail_url, initialized = l.initialized, dateAdded = l.date_added,
        coverLastModified = l.cover_last_modified, updateStrategy = l.update_strategy,
    ),
    category = l.category,
    totalChapters = l.totalCount,
    readCount = l.readCount.toLong(),
    bookmarkCount = l.bookmarkCount.toLong(),
    latestUpload = l.latestUpload,
    chapterFetchedAt = l.chapterFetchedAt,
    lastRead = l.lastRead,
)
