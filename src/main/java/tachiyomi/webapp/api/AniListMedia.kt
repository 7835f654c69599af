/*
 * Holds an AniList media id, title and optional cover URL.
 */
package tachiyomi.webapp.api

data class AniListMedia(
    val id: Long,
    val title: String,
    val coverUrl: String?,
)
