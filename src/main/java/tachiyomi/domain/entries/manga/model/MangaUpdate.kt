package tachiyomi.domain.entries.manga.model

/** A change to the manga [id]: only the non-null fields are written. */
data class MangaUpdate(
    val id: Long,
    val favorite: Boolean? = null,
    val title: String? = null,
    val artist: String? = null,
    val author: String? = null,
    val description: String? = null,
    val genre: List<String>? = null,
    val status: Long? = null,
    val thumbnailUrl: String? = null,
    val dateAdded: Long? = null,
)
