/*
 * Serializable auth response; each field falls back to an empty string when absent from input.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResult(val token: String = "", val email: String = "", val role: String = "")
