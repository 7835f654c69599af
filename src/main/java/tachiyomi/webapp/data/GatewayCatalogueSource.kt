/*
 * Presents one remote WSource, reached through a Gateway, as a standard CatalogueSource. Each data
 * method sends the source's string id and any converted argument to the matching gateway call. It
 * then maps the web models (WMangasPage, WManga, WChapter) back into MangasPage, SManga, SChapter
 * and Page. Name, language and latest support are copied from the WSource once, at construction,
 * and do not follow later changes to it.
 */
package tachiyomi.webapp.data

import eu.kanade.tachiyomi.source.CatalogueSource
import eu.kanade.tachiyomi.source.model.FilterList
import eu.kanade.tachiyomi.source.model.MangasPage
import eu.kanade.tachiyomi.source.model.Page
import eu.kanade.tachiyomi.source.model.SChapter
import eu.kanade.tachiyomi.source.model.SManga
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WMangasPage
import tachiyomi.webapp.api.WSource

class GatewayCatalogueSource(
    private val gateway: Gateway,
    private val source: WSource,
) : CatalogueSource {
    /**
     * The WSource id is a string. Any id that does not parse as a Long, such as "abc", becomes -1,
     * so two such sources would report the same id.
     */
    override val id: Long = source.id.toLongOrNull() ?: -1L

    override val name: String = source.name

    override val lang: String = source.lang

    override val supportsLatest: Boolean = source.supportsLatest

    // data interactions
    override suspend fun getPopularManga(page: Int): MangasPage {
        return gateway.popular(source.id, page).toSMangasPage()
    }

    override suspend fun getLatestUpdates(page: Int): MangasPage {
        return gateway.latest(source.id, page).toSMangasPage()
    }

    /**
     * Only page and query reach the gateway; the filters argument is dropped, matching the empty
     * list that getFilterList returns.
     */
    override suspend fun getSearchManga(page: Int, query: String, filters: FilterList): MangasPage {
        return gateway.search(source.id, page, query).toSMangasPage()
    }

    override suspend fun getMangaDetails(manga: SManga): SManga {
        return gateway.details(source.id, manga.toWManga()).toSManga()
    }

    override suspend fun getChapterList(manga: SManga): List<SChapter> {
        return gateway.chapters(source.id, manga.toWManga()).map { it.toSChapter() }
    }

    override suspend fun getPageList(chapter: SChapter): List<Page> {
        // Each gateway page becomes a Page built from its index, url and imageUrl, kept in the
        // gateway's order.
        return gateway.pages(source.id, chapter.toWChapter()).map { Page(it.index, it.url, it.imageUrl) }
    }

    // sources filters
    override fun getFilterList() = FilterList()

    // conversions between web and source models
    private fun WMangasPage.toSMangasPage() = MangasPage(
        entries.map { it.toSManga() },
        hasNextPage,
    )

    /**
     * Fills a fresh SManga field by field, including the initialized flag as the gateway reports
     * it.
     */
    private fun WManga.toSManga(): SManga = SManga.create().also {
        it.url = url
        it.title = title
        it.artist = artist
        it.author = author
        it.description = description
        it.genre = genre
        it.status = status
        it.thumbnail_url = thumbnailUrl
        it.initialized = initialized
    }

    /**
     * Reverse of toSManga, used to send the caller's manga to the details and chapters calls.
     */
    private fun SManga.toWManga() = WManga(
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

    private fun WChapter.toSChapter(): SChapter = SChapter.create().also {
        it.url = url
        it.name = name
        it.date_upload = dateUpload
        it.chapter_number = chapterNumber
        it.scanlator = scanlator
    }

    /**
     * Copies chapter fields one to one, so date_upload and chapter_number reach the gateway
     * unchanged.
     */
    private fun SChapter.toWChapter() = WChapter(
        url = url,
        name = name,
        dateUpload = date_upload,
        chapterNumber = chapter_number,
        scanlator = scanlator,
    )
}
