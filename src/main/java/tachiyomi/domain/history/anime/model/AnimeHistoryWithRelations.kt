package tachiyomi.domain.history.anime.model

import kotlinx.datetime.Instant
import tachiyomi.domain.entries.anime.model.AnimeCover

/** A history row as the History tab shows it: the entry, its last seen episode, and when. */
data class AnimeHistoryWithRelations(
    val id: Long,
    val animeId: Long,
    val episodeId: Long,
    val title: String,
    val episodeNumber: Double,
    val seenAt: Instant?,
    val coverData: AnimeCover,
)
