package eu.kanade.tachiyomi.ui.history.anime

import androidx.compose.material3.SnackbarHostState
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import eu.kanade.domain.entries.anime.interactor.UpdateAnime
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
import tachiyomi.domain.entries.anime.interactor.GetAnime
import tachiyomi.domain.history.anime.interactor.GetAnimeHistory
import tachiyomi.domain.history.anime.interactor.GetNextEpisodes
import tachiyomi.domain.history.anime.interactor.RemoveAnimeHistory
import tachiyomi.domain.history.anime.model.AnimeHistoryWithRelations
import tachiyomi.domain.items.episode.model.Episode
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WFavorite
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** The anime History tab over the local replica: the list follows the replica and the search. */
class AnimeHistoryScreenModel(
    private val getHistory: GetAnimeHistory = Injekt.get(),
    private val getNextEpisodes: GetNextEpisodes = Injekt.get(),
    private val removeHistory: RemoveAnimeHistory = Injekt.get(),
    private val updateAnime: UpdateAnime = Injekt.get(),
    private val getAnime: GetAnime = Injekt.get(),
    private val gateway: Gateway = Injekt.get(),
) : StateScreenModel<AnimeHistoryScreenModel.State>(State()) {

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

    /** Asks to open the episode to resume from [episodeId]; says so when there is none. */
    fun getNextEpisodeForAnime(animeId: Long, episodeId: Long) = launchCatching {
        val episode = getNextEpisodes.await(animeId, episodeId).firstOrNull()
        _events.send(Event.OpenEpisode(episode))
        if (episode == null) snackbarHostState.showSnackbar("No next episode")
    }

    /** Adds the entry to the library: in the replica, and on the gateway, which keeps the library. */
    fun addFavorite(animeId: Long) = launchCatching {
        updateAnime.awaitUpdateFavorite(animeId, true)
        val entry = getAnime.await(animeId) ?: return@launchCatching
        gateway.addFavorite(WFavorite(entry.source.toString(), entry.url, entry.title, entry.thumbnailUrl.orEmpty(), "anime"))
    }

    fun setDialog(dialog: Dialog?) {
        mutableState.update { it.copy(dialog = dialog) }
    }

    fun removeFromHistory(history: AnimeHistoryWithRelations) = launchCatching { removeHistory.await(history) }

    fun removeAllFromHistory(animeId: Long) = launchCatching { removeHistory.await(animeId) }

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
        val list: List<AnimeHistoryWithRelations>? = null,
        val dialog: Dialog? = null,
    )

    sealed interface Dialog {
        data object DeleteAll : Dialog
        data class Delete(val history: AnimeHistoryWithRelations) : Dialog
    }

    sealed interface Event {
        data class OpenEpisode(val episode: Episode?) : Event
        data object InternalError : Event
        data object HistoryCleared : Event
    }
}
