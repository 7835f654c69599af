package tachiyomi.domain.history.anime.interactor

import tachiyomi.domain.history.anime.model.AnimeHistoryWithRelations
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository

class RemoveAnimeHistory(private val repository: AnimeHistoryRepository) {

    /** Removes every entry's history; false when it failed. */
    suspend fun awaitAll(): Boolean = repository.deleteAllAnimeHistory()

    /** Removes the one episode viewing that [history] shows. */
    suspend fun await(history: AnimeHistoryWithRelations) = repository.resetAnimeHistory(history.id)

    /** Removes all history of the anime [animeId]. */
    suspend fun await(animeId: Long) = repository.resetHistoryByAnimeId(animeId)
}
