/*
 * Holds one anime history entry: anime details, the episode number and an optional seen time.
 */
package view

import kotlinx.datetime.Instant

data class Animehistory (
    val id: Long,
    val animeId: Long,
    val episodeId: Long,
    val title: String,
    val thumbnailUrl: String?,
    val source: Long,
    val favorite: Boolean,
    val cover_last_modified: Long,
    val episodeNumber: Double,
    val seenAt: Instant?
)
