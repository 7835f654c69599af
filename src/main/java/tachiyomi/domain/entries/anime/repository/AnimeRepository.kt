/*
 * Declares the anime storage the interactors use: lookups by id or by URL and source, category
 * assignment, inserts, and partial updates through AnimeUpdate.
 */
package tachiyomi.domain.entries.anime.repository

import tachiyomi.domain.entries.anime.model.Anime
import tachiyomi.domain.entries.anime.model.AnimeUpdate

interface AnimeRepository {

    suspend fun getAnimeById(id: Long): Anime?

    suspend fun getAnimeByUrlAndSourceId(url: String, sourceId: Long): Anime?

    suspend fun setAnimeCategories(animeId: Long, categoryIds: List<Long>)

    /** Returns the new row's id. */
    suspend fun insertAnime(anime: Anime): Long?

    suspend fun updateAnime(update: AnimeUpdate): Boolean
}
