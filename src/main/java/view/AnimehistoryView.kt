/*
 * Holds one history view row: the same fields as Animehistory, plus maxSeenAt and
 * maxSeenAtEpisodeId.
 */
package view

import kotlinx.datetime.Instant

data class AnimehistoryView (
    val id: Long,
    val animeId: Long,
    val episodeId: Long,
    val title: String,
    val thumbnailUrl: String?,
    val source: Long,
    val favorite: Boolean,
    val cover_last_modified: Long,
    val episodeNumber: Double,
    val seenAt: Instant?,
    val maxSeenAt: Instant?,
    val maxSeenAtEpisodeId: Long
)
