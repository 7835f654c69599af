/*
 * Declares the browsing, search and video lookup calls that an anime source offers beyond the
 * basic AnimeSource contract.
 */
package eu.kanade.tachiyomi.animesource

import eu.kanade.tachiyomi.animesource.model.AnimeFilterList
import eu.kanade.tachiyomi.animesource.model.AnimesPage
import eu.kanade.tachiyomi.animesource.model.Hoster
import eu.kanade.tachiyomi.animesource.model.SEpisode
import eu.kanade.tachiyomi.animesource.model.Video

/** An [AnimeSource] that can also be browsed and searched, and resolves an episode's videos. */
interface AnimeCatalogueSource : AnimeSource {
    /**
     * Redeclared without a body, so every catalogue source must supply its own language instead of
     * inheriting the empty default.
     */
    override val lang: String

    val supportsLatest: Boolean

    suspend fun getPopularAnime(page: Int): AnimesPage

    suspend fun getLatestUpdates(page: Int): AnimesPage

    suspend fun getSearchAnime(page: Int, query: String, filters: AnimeFilterList): AnimesPage

    suspend fun getHosterList(episode: SEpisode): List<Hoster>

    suspend fun getVideoList(episode: SEpisode): List<Video>

    fun getFilterList(): AnimeFilterList
}
