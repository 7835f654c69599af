package eu.kanade.domain.track.anime.interactor

import eu.kanade.tachiyomi.data.track.TrackerManager
import tachiyomi.domain.items.episode.interactor.GetEpisodesByAnimeId
import tachiyomi.domain.track.anime.interactor.InsertAnimeTrack

/** Binds an entry to the trackers; the desktop app binds through the gateway. */
class AddAnimeTracks(
    private val insertTrack: InsertAnimeTrack,
    private val syncEpisodeProgressWithTrack: SyncEpisodeProgressWithTrack,
    private val getEpisodesByAnimeId: GetEpisodesByAnimeId,
    private val trackerManager: TrackerManager,
)
