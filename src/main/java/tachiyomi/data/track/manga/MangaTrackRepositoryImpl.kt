/*
 * Holds the manga database handler. MangaTrackRepository declares no members to implement.
 */
package tachiyomi.data.track.manga

import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.domain.track.manga.repository.MangaTrackRepository

class MangaTrackRepositoryImpl(private val handler: MangaDatabaseHandler) : MangaTrackRepository
