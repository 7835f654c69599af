package eu.kanade.tachiyomi.ui.history.manga

import androidx.compose.material3.SnackbarHostState
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.domain.entries.manga.interactor.UpdateManga
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.domain.history.manga.interactor.GetMangaHistory
import tachiyomi.domain.history.manga.interactor.GetNextChapters
import tachiyomi.domain.history.manga.interactor.RemoveMangaHistory
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.items.chapter.model.Chapter
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WFavorite
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The manga History tab over the local replica: the list follows the replica and the search. */
class MangaHistoryScreenModel(
    private val getHistory: GetMangaHistory = Injekt.get(),
    private val getNextChapters: GetNextChapters = Injekt.get(),
    private val removeHistory: RemoveMangaHistory = Injekt.get(),
    private val updateManga: UpdateManga = Injekt.get(),
    private val getManga: GetManga = Injekt.get(),
    private val gateway: Gateway = Injekt.get(),
) : StateScreenModel<MangaHistoryScreenModel.State>(State()) {

    private val _events = Channel<Event>(Channel.UNLIMITED)
    val events: Flow<Event> = _events.receiveAsFlow()

    val snackbarHostState = SnackbarHostState()

    /** Follows the replica's history for the current search until [onDispose]. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val subscription: Job = screenModelScope.launch {
        state.map { it.searchQuery.orEmpty() }
            .distinctUntilChanged()
            .flatMapLatest { getHistory.subscribe(it) }
            .catch { _events.send(Event.InternalError) }
            .collect { list -> mutableState.update { it.copy(list = list) } }
    }

    fun search(query: String?) {
        mutableState.update { it.copy(searchQuery = query) }
    }

    /** Asks to open the chapter to resume from [chapterId]; says so when there is none. */
    fun getNextChapterForManga(mangaId: Long, chapterId: Long) = launchCatching {
        val chapter = getNextChapters.await(mangaId, chapterId).firstOrNull()
        _events.send(Event.OpenChapter(chapter))
        if (chapter == null) snackbarHostState.showSnackbar("No next chapter")
    }

    /** Adds the entry to the library: in the replica, and on the gateway, which keeps the library. */
    fun addFavorite(mangaId: Long) = launchCatching {
        updateManga.awaitUpdateFavorite(mangaId, true)
        val entry = getManga.await(mangaId) ?: return@launchCatching
        gateway.addFavorite(WFavorite(entry.source.toString(), entry.url, entry.title, entry.thumbnailUrl.orEmpty(), "manga"))
    }

    fun setDialog(dialog: Dialog?) {
        mutableState.update { it.copy(dialog = dialog) }
    }

    fun removeFromHistory(history: MangaHistoryWithRelations) = launchCatching { removeHistory.await(history) }

    fun removeAllFromHistory(mangaId: Long) = launchCatching { removeHistory.await(mangaId) }

    fun removeAllHistory() = launchCatching {
        _events.send(if (removeHistory.awaitAll()) Event.HistoryCleared else Event.InternalError)
    }

    /**
     * The panes call this when they leave composition. Only the subscription stops: models made
     * outside a navigator all share one screenModelScope, which must stay alive for the others.
     */
    override fun onDispose() {
        subscription.cancel()
    }

    private fun launchCatching(block: suspend CoroutineScope.() -> Unit) {
        screenModelScope.launch {
            runCatching { block() }.onFailure { if (it !is CancellationException) _events.send(Event.InternalError) }
        }
    }

    /** list is null until the replica first answers. */
    data class State(
        val searchQuery: String? = null,
        val list: List<MangaHistoryWithRelations>? = null,
        val dialog: Dialog? = null,
    )

    sealed interface Dialog {
        data object DeleteAll : Dialog
        data class Delete(val history: MangaHistoryWithRelations) : Dialog
    }

    sealed interface Event {
        data class OpenChapter(val chapter: Chapter?) : Event
        data object InternalError : Event
        data object HistoryCleared : Event
    }
}
