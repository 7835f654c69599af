/*
 * Serializable update-check record for one manga, identified by sourceId and mangaUrl.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Decoding requires only sourceId and mangaUrl; other fields default when absent.
 */
@Serializable
data class WUpdateCheck(
    val sourceId: String,
    val mangaUrl: String,
    val mangaTitle: String = "",
    val thumbnailUrl: String = "",
    val kind: String = "",
    val count: Int = 0,
    val items: List<WUpdateItem> = emptyList(),
)
