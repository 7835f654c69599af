/*
 * Serializable pair of strings; defaults make both properties optional when decoding.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WVideoHeader(
    val first: String = "",
    val second: String = "",
)
