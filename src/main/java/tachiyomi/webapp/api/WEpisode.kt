package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/** One episode of an anime entry. */
@Serializable
data class WEpisode(
    val url: String,
    val name: String,
    val episodeNumber: Float = -1f,
    val dateUpload: Long = 0,
    val scanlator: String? = null,
)
