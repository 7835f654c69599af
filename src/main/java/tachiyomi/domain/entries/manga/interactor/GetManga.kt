/*
 * await reads a manga by id once. subscribe hands back the repository's Flow for a URL and source
 * pair.
 */
package tachiyomi.domain.entries.manga.interactor

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.repository.MangaRepository

class GetManga(private val mangaRepository: MangaRepository) {

    suspend fun await(id: Long): Manga? = mangaRepository.getMangaById(id)

    fun subscribe(url: String, sourceId: Long): Flow<Manga?> =
        mangaRepository.getMangaByUrlAndSourceIdAsFlow(url, sourceId)
}
