/*
 * Drives a source-browse screen. Construction starts a popular-listing load and, separately,
 * fetches the source's filter definitions through the gateway. Each search stores its query and
 * filters in state, cancels any running search, then loads page 1 from either the local source or
 * the gateway. The result or an error message is written to shared state, and loading is cleared
 * either way.
 */
package tachiyomi.webapp.screenmodel

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.source.CatalogueSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WFilter
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.di.WebServices
import tachiyomi.webapp.toWManga

/** Browses a source's catalogue through [gateway]. */
class BrowseSourceScreenModel(
    private val sourceId: String,
    private val gateway: Gateway,
) : StateScreenModel<BrowseSourceScreenModel.State>(State()) {

    // Local handle for the no-filter browse path.
    private val source: CatalogueSource? =
        WebServices.sourceManager.get(sourceId.toLongOrNull() ?: -1L) as? CatalogueSource

    /**
     * Holds only the most recent search coroutine; each search call replaces it.
     */
    private var searchJob: Job? = null

    init {
        // Initial browse loads the popular listing.
        search("")
        loadFilters()
    }

    private fun loadFilters() {
        screenModelScope.launch {
            // A failed filter fetch is dropped, so filters stay empty.
            runCatching { gateway.filters(sourceId) }
                .onSuccess { f -> mutableState.update { it.copy(filters = f) } }
        }
    }

    /**
     * The default reuses the last applied filters, so search(newText) keeps them.
     */
    fun search(query: String, filters: List<WFilter> = state.value.appliedFilters) {
        mutableState.update { it.copy(query = query, loading = true, error = null, appliedFilters = filters) }
        // A newer search cancels the one still loading, so its late result can't replace this one.
        searchJob?.cancel()
        searchJob = screenModelScope.launch {
            val result = runCatching {
                // A group filter whose nested child has tri = 1 counts as active, so the gateway
                // handles it even with a blank query.
                val hasFilter = filters.any { it.isActive() }
                if (query.isBlank() && !hasFilter) {
                    // Popular listing when there is no query and no active filter.
                    val cs = source ?: error("Source $sourceId not installed")
                    cs.getPopularManga(1).mangas.map { it.toWManga() }
                } else {
                    gateway.search(sourceId, 1, query, filters).entries
                }
            }
            // runCatching also catches cancellation, so this check stops a cancelled job from
            // writing stale results.
            ensureActive()
            mutableState.update {
                result.fold(
                    onSuccess = { mangas -> it.copy(mangas = mangas, loading = false) },
                    onFailure = { e -> it.copy(loading = false, error = e.message ?: "Failed to load") },
                )
            }
        }
    }

    /**
     * loading starts true because init begins loading immediately.
     */
    data class State(
        val mangas: List<WManga> = emptyList(),
        val query: String = "",
        val loading: Boolean = true,
        val error: String? = null,
        val filters: List<WFilter> = emptyList(),
        val appliedFilters: List<WFilter> = emptyList(),
    )

}
