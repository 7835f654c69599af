/*
 * Holds an AnimeTrackRepository. That interface declares no members to call.
 */
package tachiyomi.domain.track.anime.interactor

import tachiyomi.domain.track.anime.repository.AnimeTrackRepository

class GetAnimeTracks(private val trackRepository: AnimeTrackRepository)
