/*
 * Serializable result page; entries yields mangas, or animes when mangas is empty.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WMangasPage(
    val mangas: List<WManga> = emptyList(),
    val animes: List<WManga> = emptyList(),
    val hasNextPage: Boolean = false,
) {
    val entries: List<WManga> get() = mangas.ifEmpty { animes }
}
