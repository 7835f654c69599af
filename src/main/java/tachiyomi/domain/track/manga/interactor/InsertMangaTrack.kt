/*
 * Holds a MangaTrackRepository. That interface declares no members to call.
 */
package tachiyomi.domain.track.manga.interactor

import tachiyomi.domain.track.manga.repository.MangaTrackRepository

class InsertMangaTrack(private val trackRepository: MangaTrackRepository)
