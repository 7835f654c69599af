package tachiyomi.domain.entries.anime.interactor

import tachiyomi.domain.entries.anime.repository.AnimeRepository

/** Finds library entries with the same title as another; nothing in the desktop app asks yet. */
class GetDuplicateLibraryAnime(private val animeRepository: AnimeRepository)
