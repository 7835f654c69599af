/*
 * Serializable record of an episode's watch progress, identified by source, anime and episode
 * URLs; every field has a default, so payloads with missing fields still decode.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WEpisodeProgress(
    val sourceId: String = "",
    val animeUrl: String = "",
    val episodeUrl: String = "",
    val lastSecondSeen: Long = 0,
    val totalSeconds: Long = 0,
    val seen: Boolean = false,
)
