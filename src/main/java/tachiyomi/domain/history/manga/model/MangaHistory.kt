package tachiyomi.domain.history.manga.model

import kotlinx.datetime.Instant

/** When a chapter was last read, and for how long in all (ms). */
data class MangaHistory(
    val id: Long,
    val chapterId: Long,
    val readAt: Instant?,
    val readDuration: Long,
)
