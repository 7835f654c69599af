/*
 * Serializable video entry whose fields all default when absent; resolution stays null unless
 * given.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WVideo(
    val videoUrl: String = "",
    val videoTitle: String = "",
    val resolution: Int? = null,
    val headers: List<WVideoHeader> = emptyList(),
)
