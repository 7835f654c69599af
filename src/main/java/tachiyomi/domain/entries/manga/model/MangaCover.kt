package tachiyomi.domain.entries.manga.model

/** What a cover needs: whose it is, where it is, and when it last changed. */
data class MangaCover(
    val mangaId: Long,
    val sourceId: Long,
    val isMangaFavorite: Boolean,
    val url: String?,
    val lastModified: Long,
)
