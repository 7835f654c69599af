package tachiyomi.domain.history.anime.model

import kotlinx.datetime.Instant

/** When an episode was last seen. */
data class AnimeHistory(
    val id: Long,
    val episodeId: Long,
    val seenAt: Instant?,
)
