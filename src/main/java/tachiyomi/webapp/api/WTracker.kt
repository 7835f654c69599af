/*
 * Serializable record pairing a tracker name with its username, token expiry and access token.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Only tracker is required when decoding; the other fields fall back to their defaults.
 */
@Serializable
data class WTracker(
    val tracker: String,
    val username: String = "",
    val expiresAt: Long = 0L,
    val accessToken: String = "",
)
