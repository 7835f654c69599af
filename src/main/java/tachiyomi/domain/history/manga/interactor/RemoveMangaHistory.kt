package tachiyomi.domain.history.manga.interactor

import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository

class RemoveMangaHistory(private val repository: MangaHistoryRepository) {

    /** Removes every entry's history; false when it failed. */
    suspend fun awaitAll(): Boolean = repository.deleteAllMangaHistory()

    /** Removes the one chapter read that [history] shows. */
    suspend fun await(history: MangaHistoryWithRelations) = repository.resetMangaHistory(history.id)

    /** Removes all history of the manga [mangaId]. */
    suspend fun await(mangaId: Long) = repository.resetHistoryByMangaId(mangaId)
}
