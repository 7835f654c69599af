package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * A manga or anime entry as the gateway sends it; only url and title are required.
 */
@Serializable
data class WManga(
    val url: String,
    val title: String,
    val artist: String? = null,
    val author: String? = null,
    val description: String? = null,
    val genre: String? = null,
    val status: Int = 0,
    val thumbnailUrl: String? = null,
    val initialized: Boolean = false,
)
