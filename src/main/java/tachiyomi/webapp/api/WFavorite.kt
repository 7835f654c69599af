package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * A favorite series. `sourceId`+`url` identify it; `seenCount` is how many of its entries were seen.
 */
@Serializable
data class WFavorite(
    val sourceId: String,
    val url: String,
    val title: String = "",
    val thumbnailUrl: String = "",
    val kind: String = "",
    val seenCount: Long = 0,
)
