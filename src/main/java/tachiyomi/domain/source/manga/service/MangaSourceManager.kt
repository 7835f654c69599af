package tachiyomi.domain.source.manga.service

import eu.kanade.tachiyomi.source.CatalogueSource
import eu.kanade.tachiyomi.source.MangaSource
import kotlinx.coroutines.flow.StateFlow

/** The installed manga sources, by id. */
interface MangaSourceManager {
    val isInitialized: StateFlow<Boolean>

    val catalogueSources: StateFlow<List<CatalogueSource>>

    fun get(sourceKey: Long): MangaSource?

    /** A source for any id: the installed one, or a stand-in when it is not installed. */
    fun getOrStub(sourceKey: Long): MangaSource

    fun getCatalogueSources(): List<CatalogueSource>
}
