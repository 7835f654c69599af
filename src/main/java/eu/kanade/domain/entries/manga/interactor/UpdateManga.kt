package eu.kanade.domain.entries.manga.interactor

import tachiyomi.domain.entries.manga.interactor.MangaFetchInterval
import tachiyomi.domain.entries.manga.model.MangaUpdate
import tachiyomi.domain.entries.manga.repository.MangaRepository

class UpdateManga(
    private val mangaRepository: MangaRepository,
    private val fetchInterval: MangaFetchInterval,
) {

    /** Adds the manga to the library or takes it out; dateAdded is set when it goes in. */
    suspend fun awaitUpdateFavorite(mangaId: Long, favorite: Boolean): Boolean {
        val dateAdded = if (favorite) System.currentTimeMillis() else 0L
        return mangaRepository.updateManga(MangaUpdate(id = mangaId, favorite = favorite, dateAdded = dateAdded))
    }
}
