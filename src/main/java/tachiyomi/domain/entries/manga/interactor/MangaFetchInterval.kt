package tachiyomi.domain.entries.manga.interactor

import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId

/** Works out how often an entry gets new chapters; the desktop app schedules no updates yet. */
class MangaFetchInterval(private val getChaptersByMangaId: GetChaptersByMangaId)
