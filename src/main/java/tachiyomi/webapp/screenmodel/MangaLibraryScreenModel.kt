/*
 * Loads the manga library for display. On creation and on each refresh, a coroutine in the screen
 * model scope sets the loading flag and awaits the library list. It wraps each entry as a library
 * item tagged with its source's language, then publishes the items with loading cleared.
 */
package tachiyomi.webapp.screenmodel

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.tachiyomi.ui.library.manga.MangaLibraryItem
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.domain.entries.manga.interactor.GetLibraryManga
import tachiyomi.webapp.data.GatewaySourceManager
import tachiyomi.webapp.di.WebServices

/** Minimal library state model for web. */
class MangaLibraryScreenModel : StateScreenModel<MangaLibraryScreenModel.State>(State()) {

    private val getLibraryManga: GetLibraryManga = WebServices.getLibraryManga
    private val sourceManager: GatewaySourceManager = WebServices.sourceManager

    data class State(
        val items: List<MangaLibraryItem> = emptyList(),
        val loading: Boolean = true,
    )

    /**
     * This block sits after the two service fields because Kotlin runs initializers in declaration
     * order, so refresh sees both fields already assigned.
     */
    init {
        refresh()
    }

    fun refresh() {
        screenModelScope.launch {
            mutableState.update { it.copy(loading = true) }
            val items = getLibraryManga.await().map { lm ->
                val source = sourceManager.get(lm.manga.source)
                MangaLibraryItem(
                    libraryManga = lm,
                    downloadCount = 0,
                    unreadCount = 0,
                    isLocal = false,
                    sourceLanguage = source?.lang ?: "",
                )
            }
            mutableState.update { State(items = items, loading = false) }
        }
    }
}
