/*
 * Holds one history entry for kotlinx serialization; only sourceId and url are required, and the
 * other fields default to empty or zero.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WHistory(
    val sourceId: String,
    val url: String,
    val title: String = "",
    val thumbnailUrl: String = "",
    val kind: String = "",
    val itemName: String = "",
    val readAt: Long = 0,
)
