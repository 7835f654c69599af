/*
 * Holds one serializable update entry: source, manga and item links, names, thumbnail, kind and
 * fetch time.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves any field
 * out.
 */
@Serializable
data class WUpdate(
    val sourceId: String = "",
    val mangaUrl: String = "",
    val itemUrl: String = "",
    val itemName: String = "",
    val mangaTitle: String = "",
    val thumbnailUrl: String = "",
    val kind: String = "",
    val fetchedAt: Long = 0,
)
