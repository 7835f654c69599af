/*
 * Passes the title query to MangaHistoryRepository.getMangaHistory and returns its Flow of history
 * rows unchanged.
 */
package tachiyomi.domain.history.manga.interactor

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository

class GetMangaHistory(private val repository: MangaHistoryRepository) {

    fun subscribe(query: String): Flow<List<MangaHistoryWithRelations>> = repository.getMangaHistory(query)
}
