/*
 * Finds a manga by URL and source id and passes the repository's nullable result through
 * unchanged.
 */
package tachiyomi.domain.entries.manga.interactor

import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.repository.MangaRepository

class GetMangaByUrlAndSourceId(private val mangaRepository: MangaRepository) {

    suspend fun await(url: String, sourceId: Long): Manga? = mangaRepository.getMangaByUrlAndSourceId(url, sourceId)
}
