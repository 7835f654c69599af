package tachiyomi.domain.entries.anime.model

import eu.kanade.tachiyomi.animesource.model.FetchType

/** A change to the anime [id]: only the non-null fields are written. */
data class AnimeUpdate(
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
    val fetchType: FetchType? = null,
    val parentId: Long? = null,
    val seasonNumber: Double? = null,
)
