/*
 * Serializable url-and-name pair; each field defaults to an empty string when missing from input.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WUpdateItem(
    val url: String = "",
    val name: String = "",
)
