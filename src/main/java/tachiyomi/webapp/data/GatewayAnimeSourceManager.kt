/*
 * Keeps an in-memory registry of the anime sources the gateway reports, held both as a map keyed
 * by id and as state flows for observers. Until load runs, get returns null, getOrStub returns
 * placeholders and isInitialized stays false. Each load replaces the whole set. Unknown ids fall
 * back to a stub that returns the anime unchanged and empty lists.
 */
package tachiyomi.webapp.data

import eu.kanade.tachiyomi.animesource.AnimeCatalogueSource
import eu.kanade.tachiyomi.animesource.AnimeSource
import eu.kanade.tachiyomi.animesource.model.SAnime
import eu.kanade.tachiyomi.animesource.model.SEpisode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tachiyomi.domain.source.anime.service.AnimeSourceManager
import tachiyomi.webapp.api.Gateway

/**
 * [AnimeSourceManager] backed by the gateway, exposing a [GatewayAnimeCatalogueSource] for each
 * anime source the server reports.
 */
class GatewayAnimeSourceManager(private val gateway: Gateway) : AnimeSourceManager {

    private val sourcesById = mutableMapOf<Long, AnimeCatalogueSource>()
    private val catalogueFlow = MutableStateFlow<List<AnimeCatalogueSource>>(emptyList())
    private val initialized = MutableStateFlow(false)

    /** Fetch the server's sources, keep the anime ones and index them by id. */
    suspend fun load() {
        val built = gateway.sources()
            .filter { it.kind.equals("anime", ignoreCase = true) }
            .map { GatewayAnimeCatalogueSource(gateway, it) }
        // Clearing before refilling drops sources the server no longer lists; if two sources share
        // an id, the later one wins in the map.
        sourcesById.clear()
        built.forEach { sourcesById[it.id] = it }
        catalogueFlow.value = built
        // Set after the catalogue, so an observer that sees true already finds the list filled.
        initialized.value = true
    }

    override val isInitialized: StateFlow<Boolean> = initialized.asStateFlow()
    override val catalogueSources: StateFlow<List<AnimeCatalogueSource>> = catalogueFlow.asStateFlow()

    override fun get(sourceKey: Long): AnimeSource? = sourcesById[sourceKey]

    override fun getOrStub(sourceKey: Long): AnimeSource = sourcesById[sourceKey] ?: StubSource(sourceKey)

    /**
     * Reads the map rather than the flow, so with duplicate ids it can return fewer entries than
     * catalogueSources.
     */
    override fun getCatalogueSources(): List<AnimeCatalogueSource> = sourcesById.values.toList()

    /** Placeholder for a source id the gateway doesn't know. */
    private class StubSource(override val id: Long) : AnimeSource {
        // The name is the id in decimal, so id 42 shows as "42".
        override val name: String = id.toString()

        override suspend fun getAnimeDetails(anime: SAnime): SAnime = anime

        override suspend fun getEpisodeList(anime: SAnime): List<SEpisode> = emptyList()

        override suspend fun getSeasonList(anime: SAnime): List<SAnime> = emptyList()
    }
}
