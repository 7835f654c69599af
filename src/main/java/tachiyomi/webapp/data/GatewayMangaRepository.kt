/*
 * Serves manga repository queries by asking the gateway over the network each time, with no local
 * storage or caching. Library queries fetch the gateway's library and turn each entry into a
 * favorite with zeroed counters and category 0, and detail queries request one manga by url and
 * source. Flow variants either wrap a single fetch or are empty, id lookups and writes throw, and
 * the remaining queries answer empty or false.
 */
package tachiyomi.webapp.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.model.MangaUpdate
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.library.manga.LibraryManga
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.toDomainManga

/**
 * [MangaRepository] backed by the [Gateway] instead of a local DB.
 * Only library and detail lookups are served; id lookups and writes are unsupported
 * on the web client.
 */
class GatewayMangaRepository(private val gateway: Gateway) : MangaRepository {

    // Library entries get their list position as id and are marked as favorites.
    private suspend fun fetchLibrary(): List<LibraryManga> = gateway.library().mapIndexed { index, fav ->
        LibraryManga(
            manga = WManga(fav.url, fav.title, thumbnailUrl = fav.thumbnailUrl).toDomainManga(fav.sourceId).copy(
                id = index.toLong(),
                favorite = true,
            ),
            category = 0L,
            totalChapters = 0L,
            readCount = 0L,
            bookmarkCount = 0L,
            latestUpload = 0L,
            chapterFetchedAt = 0L,
            lastRead = 0L,
        )
    }

    /**
     * Every call re-fetches the library, and ids are just positions in that list, so after the
     * library changes the same id can name a different manga.
     */
    override suspend fun getLibraryManga(): List<LibraryManga> = fetchLibrary()
    /**
     * An empty flow completes without emitting, so collectors never receive a library list from
     * here.
     */
    override fun getLibraryMangaAsFlow(): Flow<List<LibraryManga>> = emptyFlow()

    /**
     * Returns the same fetched entries with favorite set to true, mapped down to plain Manga.
     */
    override suspend fun getMangaFavorites(): List<Manga> = fetchLibrary().map {
        it.manga
    }

    override suspend fun getMangaByUrlAndSourceId(url: String, sourceId: Long): Manga {
        // Only the url identifies the manga in the request, so the title is left empty; the source
        // id is sent as a string both to the gateway and to the domain conversion.
        return gateway.details(sourceId.toString(), WManga(url, "")).toDomainManga(sourceId.toString())
    }

    /**
     * Cold flow: each collector triggers its own gateway request and gets exactly one value, or
     * the request's exception.
     */
    override fun getMangaByUrlAndSourceIdAsFlow(url: String, sourceId: Long): Flow<Manga> = flow {
        emit(getMangaByUrlAndSourceId(url, sourceId))
    }

    /**
     * Returning Nothing lets this serve as the body of any override, whatever its return type.
     */
    private fun unsupported(op: String): Nothing = throw UnsupportedOperationException(
        "MangaRepository.$op is not available on the web client (no local DB)",
    )

    override suspend fun getMangaById(id: Long): Manga? = unsupported("getMangaById")
    override suspend fun getMangaByIdAsFlow(id: Long): Flow<Manga?> = unsupported("getMangaByIdAsFlow")
    /**
     * Read-only queries with no gateway counterpart answer empty instead of throwing, unlike the
     * id lookups and writes.
     */
    override suspend fun getReadMangaNotInLibrary(): List<Manga> = emptyList()
    override fun getMangaFavoritesBySourceId(sourceId: Long): Flow<List<Manga>> = emptyFlow()
    override suspend fun getDuplicateLibraryManga(id: Long, title: String): List<Manga> = emptyList()
    override suspend fun getUpcomingManga(statuses: Set<Long>): Flow<List<Manga>> = emptyFlow()
    /**
     * False reports that no viewer flags were reset.
     */
    override suspend fun resetMangaViewerFlags(): Boolean = false
    override suspend fun setMangaCategories(mangaId: Long, categoryIds: List<Long>) = unsupported("setMangaCategories")
    override suspend fun insertManga(manga: Manga): Long? = unsupported("insertManga")
    override suspend fun updateManga(update: MangaUpdate): Boolean = unsupported("updateManga")
    override suspend fun updateAllManga(mangaUpdates: List<MangaUpdate>): Boolean = unsupported("updateAllManga")
}
