/*
 * Loads manga reading history into observable state, once at construction and again on each
 * refresh call; each refresh takes only the first emission of the history subscription for the
 * query, so later changes show only after another refresh.
 */
package tachiyomi.webapp.screenmodel

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.webapp.di.WebServices

/** Manga reading history. */
class MangaHistoryScreenModel : StateScreenModel<MangaHistoryScreenModel.State>(State()) {

    data class State(
        val items: List<MangaHistoryWithRelations> = emptyList(),
        val loading: Boolean = true,
    )

    init { refresh() }

    fun refresh(query: String = "") {
        screenModelScope.launch {
            mutableState.update { it.copy(loading = true) }
            // A flow that ends without emitting gives null here, which becomes an empty list.
            val items = WebServices.getMangaHistory.subscribe(query).firstOrNull().orEmpty()
            mutableState.update { it.copy(items = items, loading = false) }
        }
    }
}
