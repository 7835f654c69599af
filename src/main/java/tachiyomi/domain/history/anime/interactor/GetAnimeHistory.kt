/*
 * Passes the title query to AnimeHistoryRepository.getAnimeHistory and returns its Flow of history
 * rows unchanged.
 */
package tachiyomi.domain.history.anime.interactor

import kotlinx.coroutines.flow.Flow
import tachiyomi.domain.history.anime.model.AnimeHistoryWithRelations
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository

class GetAnimeHistory(private val repository: AnimeHistoryRepository) {

    fun subscribe(query: String): Flow<List<AnimeHistoryWithRelations>> = repository.getAnimeHistory(query)
}
