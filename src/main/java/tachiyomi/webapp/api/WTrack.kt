/*
 * Serializable record linking a source entry, by sourceId and url, to a tracker's remote entry.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with default values may be missing from the input and take those defaults.
 */
@Serializable
data class WTrack(
    val sourceId: String,
    val url: String,
    val tracker: String,
    val remoteId: Long,
    val title: String = "",
    val status: String = "",
    val lastProgress: Long = 0L,
    val score: Double = 0.0,
)
