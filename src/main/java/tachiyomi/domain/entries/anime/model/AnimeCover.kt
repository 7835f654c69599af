package tachiyomi.domain.entries.anime.model

/** What a cover needs: whose it is, where it is, and when it last changed. */
data class AnimeCover(
    val animeId: Long,
    val sourceId: Long,
    val isAnimeFavorite: Boolean,
    val url: String?,
    val lastModified: Long,
)
