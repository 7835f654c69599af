package tachiyomi.domain.track.anime.repository

/** Tracker bindings of anime entries; the desktop app keeps them in the gateway, so none are read here yet. */
interface AnimeTrackRepository
