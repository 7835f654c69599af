package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Everything needed to start playback of an episode: the endpoint and token to use,
 * the source and anime/episode URLs, and the position to resume from in milliseconds.
 */
@Serializable
data class WPlaybackCtx(
    val endpoint: String,
    val token: String,
    val sourceId: String,
    val animeUrl: String,
    val episodeUrl: String,
    val resumeMs: Long,
)
