package tachiyomi.webapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState
import eu.kanade.presentation.history.HistoryDeleteAllDialog
import eu.kanade.presentation.history.HistoryDeleteDialog
import eu.kanade.presentation.history.anime.AnimeHistoryScreen
import eu.kanade.presentation.history.manga.MangaHistoryScreen
import eu.kanade.tachiyomi.ui.history.anime.AnimeHistoryScreenModel
import eu.kanade.tachiyomi.ui.history.manga.MangaHistoryScreenModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tachiyomi.domain.entries.anime.interactor.GetAnime
import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.webapp.EntryDetailView
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.sync.initLocalReplica
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

// History — Manga tab + Anime tab over the shared history screen models and screens.
// Opening an entry shows it in EntryDetailView under its installed source.

@Composable
fun HistoryView(gateway: Gateway, onError: (String) -> Unit) {
    var tab by remember { mutableStateOf(0) }
    val detail = remember { mutableStateOf<Pair<WSource, WManga>?>(null) }
    var pulled by remember { mutableStateOf(false) }
    // While an entry is open, the whole tab view is replaced and neither pane is composed. Their
    // screen models are disposed and recreated on return. The tab index survives because it is
    // remembered above this return.
    detail.value?.let { (s, m) -> EntryDetailView(gateway, s, m, { detail.value = null }, onError); return }
    // Each time the tabs show, the replica pulls again, so reads made since appear; an unchanged
    // backup restores nothing. The panes wait for a pull that worked, which also builds the replica
    // when sign-in could not.
    LaunchedEffect(Unit) {
        // A restore runs to its end even when the tab is left: the pull has already taken the etag.
        runCatching { withContext(NonCancellable) { initLocalReplica(gateway) } }
            .onSuccess { pulled = true }
            .onFailure { if (it !is CancellationException) onError(it.message ?: "Sync failed") }
    }
    if (!pulled) return

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TabRow(selectedTabIndex = tab) {
            Tab(tab == 0, { tab = 0 }, text = { Text("Manga") })
            Tab(tab == 1, { tab = 1 }, text = { Text("Anime") })
        }
        // Only the selected pane is composed. Switching tabs disposes the other pane's screen
        // model and its event collector.
        if (tab == 0) {
            MangaHistoryPane(
                openManga = { id -> openManga(onError, gateway, detail, id) },
                onError = onError,
            )
        } else {
            AnimeHistoryPane(
                openAnime = { id -> openAnime(onError, gateway, detail, id) },
                onError = onError,
            )
        }
    }
}

@Composable
private fun MangaHistoryPane(openManga: suspend (Long) -> Unit, onError: (String) -> Unit) {
    val sm = remember { MangaHistoryScreenModel() }
    // Ties the screen model's lifetime to this pane's time in composition.
    DisposableEffect(Unit) { MangaHistoryDisposable(sm) }
    val state by sm.state.collectAsState()
    // Screen-model events either open an entry or surface an error.
    LaunchedEffect(Unit) {
        // An OpenChapter event with a null chapter is dropped silently; cleared history needs no
        // message.
        sm.events.collect(MangaHistoryEventCollector(onError, openManga))
    }
    // Lookups launched here are cancelled if the pane leaves composition before they finish.
    val scope = rememberCoroutineScope()
    MangaHistoryScreen(
        state = state,
        snackbarHostState = sm.snackbarHostState,
        onClickCover = { id -> scope.launch { MangaHistoryOpenAction(openManga, id)() } },
        onClickNext = { mangaId, chapterId -> sm.getNextChapterForManga(mangaId, chapterId) },
        onClickFavorite = sm::addFavorite,
        onDialogChange = sm::setDialog,
        searchQuery = state.searchQuery,
        onSearchQueryChange = sm::search,
    )
    when (val dialog = state.dialog) {
        is MangaHistoryScreenModel.Dialog.Delete -> HistoryDeleteDialog(
            onDismissRequest = { sm.setDialog(null) },
            onDeleteConfirm = { all ->
                if (all) sm.removeAllFromHistory(dialog.history.mangaId) else sm.removeFromHistory(dialog.history)
            },
            isManga = true,
        )
        is MangaHistoryScreenModel.Dialog.DeleteAll -> HistoryDeleteAllDialog(
            onDismissRequest = { sm.setDialog(null) },
            onDeleteConfirm = sm::removeAllHistory,
        )
        else -> Unit
    }
}

@Composable
private fun AnimeHistoryPane(openAnime: suspend (Long) -> Unit, onError: (String) -> Unit) {
    val sm = remember { AnimeHistoryScreenModel() }
    DisposableEffect(Unit) { AnimeHistoryDisposable(sm) }
    val state by sm.state.collectAsState()
    // Screen-model events either open an entry or surface an error.
    LaunchedEffect(Unit) {
        // This mirrors the manga pane but matches OpenEpisode events and reads animeId.
        sm.events.collect(AnimeHistoryEventCollector(onError, openAnime))
    }
    val scope = rememberCoroutineScope()
    AnimeHistoryScreen(
        state = state,
        snackbarHostState = sm.snackbarHostState,
        onClickCover = { id -> scope.launch { AnimeHistoryOpenAction(openAnime, id)() } },
        onClickNext = { animeId, episodeId -> sm.getNextEpisodeForAnime(animeId, episodeId) },
        onClickFavorite = sm::addFavorite,
        onDialogChange = sm::setDialog,
        searchQuery = state.searchQuery,
        onSearchQueryChange = sm::search,
    )
    when (val dialog = state.dialog) {
        is AnimeHistoryScreenModel.Dialog.Delete -> HistoryDeleteDialog(
            onDismissRequest = { sm.setDialog(null) },
            onDeleteConfirm = { all ->
                if (all) sm.removeAllFromHistory(dialog.history.animeId) else sm.removeFromHistory(dialog.history)
            },
            isManga = false,
        )
        is AnimeHistoryScreenModel.Dialog.DeleteAll -> HistoryDeleteAllDialog(
            onDismissRequest = { sm.setDialog(null) },
            onDeleteConfirm = sm::removeAllHistory,
        )
        else -> Unit
    }
}

// Resolves a history entry id to a replica Manga and opens it under its installed source.
// openAnime mirrors this with Anime.
private suspend fun openManga(onError: (String) -> Unit, gateway: Gateway,
                              detail: MutableState<Pair<WSource, WManga>?>, mangaId: Long) {
    // An id missing from the replica reports an error and opens nothing.
    val m = Injekt.get<GetManga>().await(mangaId) ?: return onError("Entry $mangaId not in replica")
    // A failing sources() call reports its own error. Ids are compared as strings, so the numeric
    // source id is converted with toString().
    val src = runCatching { gateway.sources() }
        .getOrElse { if (it is CancellationException) throw it; return onError(it.message ?: "Failed to load sources") }
        .firstOrNull { it.id == m.source.toString() }
    if (src != null) detail.value = src to WManga(m.url, m.title, thumbnailUrl = m.thumbnailUrl)
    else onError("Source ${m.source} not installed")
}

private suspend fun openAnime(onError: (String) -> Unit, gateway: Gateway,
                              detail: MutableState<Pair<WSource, WManga>?>, animeId: Long) {
    val a = Injekt.get<GetAnime>().await(animeId) ?: return onError("Entry $animeId not in replica")
    val src = runCatching { gateway.sources() }
        .getOrElse { if (it is CancellationException) throw it; return onError(it.message ?: "Failed to load sources") }
        .firstOrNull { it.id == a.source.toString() }
    // Anime fields are put into WManga because detail only holds a WSource/WManga pair.
    if (src != null) detail.value = src to WManga(a.url, a.title, thumbnailUrl = a.thumbnailUrl)
    else onError("Source ${a.source} not installed")
}
