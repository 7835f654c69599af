/*
 * Kotlinx-serializable body pairing a source id and URL with a Long count.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WSeenBody(val sourceId: String, val url: String, val count: Long)
