package tachiyomi.domain.items.episode.model

/** An episode of the local replica; id is -1 until it has a row. */
data class Episode(
    val id: Long,
    val animeId: Long,
    val url: String,
    val name: String,
    val scanlator: String?,
    val seen: Boolean,
    val bookmark: Boolean,
    val lastSecondSeen: Long,
    val totalSeconds: Long,
    val episodeNumber: Double,
    val sourceOrder: Long,
    val dateFetch: Long,
    val dateUpload: Long,
)
