package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Serialized email and password body, visible only within this file.
 */
@Serializable
private data class AuthBody(
    val email: String,
    val password: String,
)
