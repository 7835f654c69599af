package tachiyomi.domain.entries.manga.interactor

import tachiyomi.domain.entries.manga.repository.MangaRepository

/** Finds library entries with the same title as another; nothing in the desktop app asks yet. */
class GetDuplicateLibraryManga(private val mangaRepository: MangaRepository)
