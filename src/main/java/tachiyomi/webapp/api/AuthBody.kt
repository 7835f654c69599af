package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Serialized email and password body, visible within this module.
 */
@Serializable
internal data class AuthBody(
    val email: String,
    val password: String,
)
