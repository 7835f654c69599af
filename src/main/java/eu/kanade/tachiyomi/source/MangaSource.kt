package eu.kanade.tachiyomi.source

import eu.kanade.tachiyomi.source.model.Page
import eu.kanade.tachiyomi.source.model.SChapter
import eu.kanade.tachiyomi.source.model.SManga

/**
 * A source of manga: details, chapters and pages of an entry. lang has a default because stand-in
 * sources for unknown ids have no language.
 */
interface MangaSource {
    val id: Long

    val name: String

    val lang: String
        get() = ""

    suspend fun getMangaDetails(manga: SManga): SManga

    suspend fun getChapterList(manga: SManga): List<SChapter>

    suspend fun getPageList(chapter: SChapter): List<Page>
}
