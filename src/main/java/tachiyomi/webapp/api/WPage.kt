/*
 * Serializable page entry: index is required, while url and imageUrl are optional when decoding.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WPage(
    val index: Int,
    val url: String = "",
    val imageUrl: String? = null,
)
