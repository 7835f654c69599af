package eu.kanade.domain.track.manga.interactor

import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.domain.items.chapter.interactor.UpdateChapter
import tachiyomi.domain.track.manga.interactor.InsertMangaTrack

/** Brings read chapters and a tracker's progress in line; the desktop app tracks through the gateway. */
class SyncChapterProgressWithTrack(
    private val updateChapter: UpdateChapter,
    private val insertTrack: InsertMangaTrack,
    private val getChaptersByMangaId: GetChaptersByMangaId,
)
