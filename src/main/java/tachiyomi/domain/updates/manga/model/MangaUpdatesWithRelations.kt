package tachiyomi.domain.updates.manga.model

import tachiyomi.domain.entries.manga.model.MangaCover

/** A new chapter of a library entry, with what its row shows. */
data class MangaUpdatesWithRelations(
    val mangaId: Long,
    val mangaTitle: String,
    val chapterId: Long,
    val chapterName: String,
    val scanlator: String?,
    val read: Boolean,
    val bookmark: Boolean,
    val lastPageRead: Long,
    val sourceId: Long,
    val dateFetch: Long,
    val coverData: MangaCover,
)
