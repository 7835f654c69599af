package tachiyomi.webapp.screenmodel

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.source.model.FilterList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.di.WebServices
import tachiyomi.webapp.toWManga

/** Global search across every catalogue source. */
class GlobalSearchScreenModel : StateScreenModel<GlobalSearchScreenModel.State>(State()) {

    data class State(
        val query: String = "",
        val results: List<Pair<Long, WManga>> = emptyList(),
        val searching: Boolean = false,
    )

    private var searchJob: Job? = null

    fun search(query: String) {
        /**
         * A blank query returns early and leaves the current results untouched.
         */
        if (query.isBlank()) return
        // A new query cancels the one still running, so its results and end don't reach this one.
        searchJob?.cancel()
        searchJob = screenModelScope.launch {
            // Replacing the whole state drops the previous query's results before new ones arrive.
            mutableState.value = State(query = query, searching = true)
            val sources = WebServices.sourceManager.getCatalogueSources()
            // Search all sources in parallel; each source contributes at most 6 results,
            // and sources without results or with failures are skipped.
            val jobs = sources.map { source ->
                launch {
                    val page = runCatching { source.getSearchManga(1, query, FilterList()) }.getOrNull()
                    val mangas = page?.mangas?.take(6)?.map { source.id to it.toWManga() } ?: emptyList()
                    if (mangas.isNotEmpty()) {
                        // update is atomic, so sources appending at the same time don't overwrite
                        // each other. Results appear in completion order, not source order.
                        mutableState.update { it.copy(results = it.results + mangas) }
                    }
                }
            }
            // searching stays true until every source has finished.
            jobs.forEach { it.join() }
            mutableState.update { it.copy(searching = false) }
        }
    }
}
