/*
 * Wraps a gateway-backed web source so it can be used as an anime catalogue source. Each fetch
 * call passes the source id and its arguments to the gateway, then converts the returned models
 * into SAnime, SEpisode and Video objects. Details, episode and video lookups first turn their
 * SAnime or SEpisode argument back into the gateway's model. Seasons, hosters and filters never
 * reach the gateway and return empty results. The only state is the gateway and source given to
 * the constructor.
 */
package tachiyomi.webapp.data

import eu.kanade.tachiyomi.animesource.AnimeCatalogueSource
import eu.kanade.tachiyomi.animesource.model.AnimeFilterList
import eu.kanade.tachiyomi.animesource.model.AnimesPage
import eu.kanade.tachiyomi.animesource.model.Hoster
import eu.kanade.tachiyomi.animesource.model.SAnime
import eu.kanade.tachiyomi.animesource.model.SEpisode
import eu.kanade.tachiyomi.animesource.model.Video

import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WMangasPage
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WVideo

class GatewayAnimeCatalogueSource(
    private val gateway: Gateway,
    private val source: WSource,
) : AnimeCatalogueSource {

    /**
     * The string id is parsed as a number: "42" becomes 42, and a value that is not a number or
     * does not fit in a Long becomes -1.
     */
    override val id: Long = source.id.toLongOrNull() ?: -1L
    override val name: String = source.name
    override val lang: String = source.lang
    override val supportsLatest: Boolean = source.supportsLatest

    override suspend fun getPopularAnime(page: Int): AnimesPage = gateway.popular(source.id, page).toAnimesPage()

    override suspend fun getLatestUpdates(page: Int): AnimesPage = gateway.latest(source.id, page).toAnimesPage()

    /**
     * Only the page and query reach the gateway, so any filters passed in have no effect on the
     * results.
     */
    override suspend fun getSearchAnime(page: Int, query: String, filters: AnimeFilterList): AnimesPage {
        return gateway.search(source.id, page, query).toAnimesPage()
    }

    /**
     * The gateway's answer is built into a new SAnime, so the anime passed in is not updated by
     * this call.
     */
    override suspend fun getAnimeDetails(anime: SAnime): SAnime {
        return gateway.details(source.id, anime.toWManga()).toSAnime()
    }

    override suspend fun getEpisodeList(anime: SAnime): List<SEpisode> {
        return gateway.episodes(source.id, anime.toWManga()).map { it.toSEpisode() }
    }

    /**
     * Returns an empty list without calling the gateway.
     */
    override suspend fun getSeasonList(anime: SAnime): List<SAnime> = emptyList()

    override suspend fun getHosterList(episode: SEpisode): List<Hoster> = emptyList()

    override suspend fun getVideoList(episode: SEpisode): List<Video> {
        return gateway.videos(source.id, episode.toWEpisode()).map { it.toVideo() }
    }

    /**
     * Offers no filters, which matches search ignoring them.
     */
    override fun getFilterList(): AnimeFilterList = AnimeFilterList()

    private fun WMangasPage.toAnimesPage(): AnimesPage {
        return AnimesPage(entries.map { it.toSAnime() }, hasNextPage)
    }

    /**
     * The this@toSAnime labels are needed because inside apply the bare names would refer to the
     * new SAnime's own properties.
     */
    private fun WManga.toSAnime(): SAnime = SAnime.create().apply {
        url = this@toSAnime.url
        title = this@toSAnime.title
        artist = this@toSAnime.artist
        author = this@toSAnime.author
        description = this@toSAnime.description
        genre = this@toSAnime.genre
        status = this@toSAnime.status
        thumbnail_url = this@toSAnime.thumbnailUrl
        initialized = this@toSAnime.initialized
    }

    private fun SAnime.toWManga(): WManga {
        return WManga(
            url = url,
            title = title,
            artist = artist,
            author = author,
            description = description,
            genre = genre,
            status = status,
            thumbnailUrl = thumbnail_url,
            initialized = initialized,
        )
    }

    private fun WEpisode.toSEpisode(): SEpisode = SEpisode.create().apply {
        url = this@toSEpisode.url
        name = this@toSEpisode.name
        episode_number = this@toSEpisode.episodeNumber
        date_upload = this@toSEpisode.dateUpload
        scanlator = this@toSEpisode.scanlator
    }

    /**
     * Builds the gateway's episode model from the same five fields that toSEpisode copies.
     */
    private fun SEpisode.toWEpisode(): WEpisode {
        return WEpisode(
            url = url,
            name = name,
            episodeNumber = episode_number,
            dateUpload = date_upload,
            scanlator = scanlator,
        )
    }

    private fun WVideo.toVideo(): Video {
        return Video(
            videoUrl = videoUrl,
            // A blank title falls back to the resolution label, or "Video" when there is none.
            videoTitle = videoTitle.ifBlank { resolution?.let { "${it}p" } ?: "Video" },
            resolution = resolution,
            headers = headers.map { it.first to it.second },
        )
    }
}
