package tachiyomi.domain.history.manga.model

import kotlinx.datetime.Instant

/** A read of a chapter; sessionReadDuration is added to what the chapter's history holds. */
data class MangaHistoryUpdate(
    val chapterId: Long,
    val readAt: Instant,
    val sessionReadDuration: Long,
)
