package eu.kanade.tachiyomi.animesource

import eu.kanade.tachiyomi.animesource.model.SAnime
import eu.kanade.tachiyomi.animesource.model.SEpisode

/**
 * A source of anime: details, episodes and seasons of an entry. lang has a default because
 * stand-in sources for unknown ids have no language.
 */
interface AnimeSource {
    val id: Long

    val name: String

    val lang: String
        get() = ""

    suspend fun getAnimeDetails(anime: SAnime): SAnime

    suspend fun getEpisodeList(anime: SAnime): List<SEpisode>

    suspend fun getSeasonList(anime: SAnime): List<SAnime>
}
