/*
 * Holds the anime database handler. AnimeTrackRepository declares no members to implement.
 */
package tachiyomi.data.track.anime

import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.domain.track.anime.repository.AnimeTrackRepository

class AnimeTrackRepositoryImpl(private val handler: AnimeDatabaseHandler) : AnimeTrackRepository
