/*
 * Keeps an in-memory registry of catalogue sources built from the gateway's source list. Until
 * load() runs, the map is empty, lookups miss, and isInitialized stays false. Each load replaces
 * the map's contents, pushes the new list to catalogueSources, then flips isInitialized. Ids not
 * in the map get a stub source.
 */
package tachiyomi.webapp.data

import eu.kanade.tachiyomi.source.CatalogueSource
import eu.kanade.tachiyomi.source.MangaSource
import eu.kanade.tachiyomi.source.model.Page
import eu.kanade.tachiyomi.source.model.SChapter
import eu.kanade.tachiyomi.source.model.SManga
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tachiyomi.domain.source.manga.service.MangaSourceManager
import tachiyomi.webapp.api.Gateway

class GatewaySourceManager(private val gateway: Gateway) : MangaSourceManager {
    /**
     * LinkedHashMap keeps the gateway's order, which getCatalogueSources returns.
     */
    private val sourcesById = LinkedHashMap<Long, CatalogueSource>()
    private val catalogueFlow = MutableStateFlow<List<CatalogueSource>>(emptyList())
    private val initializedFlow = MutableStateFlow(false)

    override val isInitialized: StateFlow<Boolean> = initializedFlow.asStateFlow()
    override val catalogueSources: StateFlow<List<CatalogueSource>> = catalogueFlow.asStateFlow()

    /** Populates the source registry from the gateway and marks the manager as initialized. */
    suspend fun load() {
        // If the gateway call throws, the map and both flows keep their previous state.
        val sources = gateway.sources().map { GatewayCatalogueSource(gateway, it) }
        // Clearing first drops sources the gateway no longer lists; with duplicate ids the later
        // one wins here, while catalogueFlow still holds both.
        sourcesById.clear()
        sources.forEach { sourcesById[it.id] = it }
        catalogueFlow.value = sources
        // Set last, so an observer that sees true already has the list published.
        initializedFlow.value = true
    }

    override fun get(sourceKey: Long): MangaSource? = sourcesById[sourceKey]

    /**
     * The stub is named by its id, returns the given manga unchanged and has no chapters or pages.
     */
    override fun getOrStub(sourceKey: Long): MangaSource = sourcesById[sourceKey] ?: StubSource(sourceKey)

    override fun getCatalogueSources(): List<CatalogueSource> = sourcesById.values.toList()

    /** Fallback for source ids that are not in the registry. */
    private class StubSource(override val id: Long) : MangaSource {
        override val name: String = id.toString()

        override suspend fun getMangaDetails(manga: SManga): SManga = manga

        override suspend fun getChapterList(manga: SManga): List<SChapter> = emptyList()

        override suspend fun getPageList(chapter: SChapter): List<Page> = emptyList()
    }
}
