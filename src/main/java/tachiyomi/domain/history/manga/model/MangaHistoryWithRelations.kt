package tachiyomi.domain.history.manga.model

import kotlinx.datetime.Instant
import tachiyomi.domain.entries.manga.model.MangaCover

/** A history row as the History tab shows it: the entry, its last read chapter, and when. */
data class MangaHistoryWithRelations(
    val id: Long,
    val mangaId: Long,
    val chapterId: Long,
    val title: String,
    val chapterNumber: Double,
    val readAt: Instant?,
    val readDuration: Long,
    val coverData: MangaCover,
)
