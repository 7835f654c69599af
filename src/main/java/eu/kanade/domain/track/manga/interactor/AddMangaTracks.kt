package eu.kanade.domain.track.manga.interactor

import eu.kanade.tachiyomi.data.track.TrackerManager
import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.domain.track.manga.interactor.InsertMangaTrack

/** Binds an entry to the trackers; the desktop app binds through the gateway. */
class AddMangaTracks(
    private val insertTrack: InsertMangaTrack,
    private val syncChapterProgressWithTrack: SyncChapterProgressWithTrack,
    private val getChaptersByMangaId: GetChaptersByMangaId,
    private val trackerManager: TrackerManager,
)
