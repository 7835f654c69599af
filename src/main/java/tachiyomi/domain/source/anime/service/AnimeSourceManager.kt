package tachiyomi.domain.source.anime.service

import eu.kanade.tachiyomi.animesource.AnimeCatalogueSource
import eu.kanade.tachiyomi.animesource.AnimeSource
import kotlinx.coroutines.flow.StateFlow

/** The installed anime sources, by id. */
interface AnimeSourceManager {
    val isInitialized: StateFlow<Boolean>

    val catalogueSources: StateFlow<List<AnimeCatalogueSource>>

    fun get(sourceKey: Long): AnimeSource?

    /** A source for any id: the installed one, or a stand-in when it is not installed. */
    fun getOrStub(sourceKey: Long): AnimeSource

    fun getCatalogueSources(): List<AnimeCatalogueSource>
}
