package tachiyomi.domain.entries.anime.model

import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * An anime entry of the local replica; id is -1 until it has a row. A season has its parent's id
 * in parentId, and a parent with seasons fetches [FetchType.Seasons].
 */
data class Anime(
    val id: Long = -1,
    val source: Long = -1,
    val favorite: Boolean = false,
    val url: String = "",
    val title: String = "",
    val artist: String? = null,
    val author: String? = null,
    val description: String? = null,
    val genre: List<String>? = null,
    val status: Long = 0,
    val thumbnailUrl: String? = null,
    val initialized: Boolean = false,
    val dateAdded: Long = 0,
    val fetchType: FetchType = FetchType.Episodes,
    val parentId: Long? = null,
    val seasonNumber: Double = -1.0,
)
