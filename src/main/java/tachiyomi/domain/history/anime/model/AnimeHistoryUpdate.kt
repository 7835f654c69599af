package tachiyomi.domain.history.anime.model

import kotlinx.datetime.Instant

/** A viewing of an episode. */
data class AnimeHistoryUpdate(
    val episodeId: Long,
    val seenAt: Instant,
)
