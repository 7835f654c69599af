package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/** One chapter of a manga entry. */
@Serializable
data class WChapter(
    val url: String,
    val name: String,
    val dateUpload: Long = 0,
    val chapterNumber: Float = -1f,
    val scanlator: String? = null,
)
