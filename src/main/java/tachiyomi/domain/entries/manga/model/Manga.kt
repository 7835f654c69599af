package tachiyomi.domain.entries.manga.model

import eu.kanade.tachiyomi.source.model.UpdateStrategy

/** A manga entry of the local replica; id is -1 until it has a row. */
data class Manga(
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
    val coverLastModified: Long = 0,
    val updateStrategy: UpdateStrategy = UpdateStrategy.ALWAYS_UPDATE,
)
