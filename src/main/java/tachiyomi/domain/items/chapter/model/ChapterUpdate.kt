package tachiyomi.domain.items.chapter.model

/** A change to the chapter [id]: only the non-null fields are written. */
data class ChapterUpdate(
    val id: Long,
    val name: String? = null,
    val scanlator: String? = null,
    val read: Boolean? = null,
    val bookmark: Boolean? = null,
    val lastPageRead: Long? = null,
    val chapterNumber: Double? = null,
    val sourceOrder: Long? = null,
    val dateFetch: Long? = null,
    val dateUpload: Long? = null,
)
