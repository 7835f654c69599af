/*
 * Adds paged browsing: popular, latest and search each take a page number and return a MangasPage.
 */
package eu.kanade.tachiyomi.source

import eu.kanade.tachiyomi.source.model.FilterList
import eu.kanade.tachiyomi.source.model.MangasPage

/** A [MangaSource] that can also be browsed and searched. */
interface CatalogueSource : MangaSource {
    /**
     * Redeclared without a getter, so implementers must supply lang rather than inherit the empty
     * default.
     */
    override val lang: String

    val supportsLatest: Boolean

    suspend fun getPopularManga(page: Int): MangasPage

    suspend fun getLatestUpdates(page: Int): MangasPage

    suspend fun getSearchManga(page: Int, query: String, filters: FilterList): MangasPage

    fun getFilterList(): FilterList
}
