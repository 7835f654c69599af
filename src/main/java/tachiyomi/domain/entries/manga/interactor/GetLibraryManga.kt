/*
 * Returns library entries with their counts, straight from MangaRepository.getLibraryManga.
 */
package tachiyomi.domain.entries.manga.interactor

import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.library.manga.LibraryManga

class GetLibraryManga(private val mangaRepository: MangaRepository) {

    suspend fun await(): List<LibraryManga> = mangaRepository.getLibraryManga()
}
