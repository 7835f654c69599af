package tachiyomi.domain.track.manga.repository

/** Tracker bindings of manga entries; the desktop app keeps them in the gateway, so none are read here yet. */
interface MangaTrackRepository
