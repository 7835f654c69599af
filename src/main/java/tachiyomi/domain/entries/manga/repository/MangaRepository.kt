/*
 * Declares the manga storage the interactors use: lookups by id or by URL and source, library,
 * favorite, duplicate and upcoming listings, category assignment, inserts and partial updates.
 * Flow variants serve callers that observe changes. updateManga takes one MangaUpdate, while
 * updateAllManga takes a list.
 */
package tachiyomi.domain.entries.manga.repository

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.model.MangaUpdate
import tachiyomi.domain.library.manga.LibraryManga

interface MangaRepository {

    suspend fun getMangaById(id: Long): Manga?

    suspend fun getMangaByIdAsFlow(id: Long): Flow<Manga?>

    suspend fun getMangaByUrlAndSourceId(url: String, sourceId: Long): Manga?

    fun getMangaByUrlAndSourceIdAsFlow(url: String, sourceId: Long): Flow<Manga?>

    suspend fun getMangaFavorites(): List<Manga>

    suspend fun getReadMangaNotInLibrary(): List<Manga>

    suspend fun getLibraryManga(): List<LibraryManga>

    fun getLibraryMangaAsFlow(): Flow<List<LibraryManga>>

    fun getMangaFavoritesBySourceId(sourceId: Long): Flow<List<Manga>>

    suspend fun getDuplicateLibraryManga(id: Long, title: String): List<Manga>

    /**
     * This method is suspend even though it returns a Flow, so obtaining the Flow itself needs a
     * coroutine.
     */
    suspend fun getUpcomingManga(statuses: Set<Long>): Flow<List<Manga>>

    suspend fun resetMangaViewerFlags(): Boolean

    suspend fun setMangaCategories(mangaId: Long, categoryIds: List<Long>)

    /** Returns the new row's id. */
    suspend fun insertManga(manga: Manga): Long?

    suspend fun updateManga(update: MangaUpdate): Boolean

    suspend fun updateAllManga(mangaUpdates: List<MangaUpdate>): Boolean
}
