/*
 * Compose views for the Browse tab: a list of sources, one source's catalogue, and a search across
 * sources. Navigation is kept in local state. When browsing or detail is non-null, the child view
 * is drawn in place of the screen and the function returns early; the child's back callback sets
 * the value to null again. The catalogue and the search each keep a screen model in remember,
 * render its state flow, pass clicks on to its search, and dispose it through a DisposableEffect
 * when they leave composition. Every failure reaches the caller as text through onError.
 */
package tachiyomi.webapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WFilter
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.di.WebServices
import tachiyomi.webapp.screenmodel.BrowseSourceScreenModel
import tachiyomi.webapp.screenmodel.GlobalSearchScreenModel

/**
 * Browse tab: the gateway's sources (manga and anime) to browse one by one, and a global search
 * over all of them. The sources and both source managers are read again each time the tab opens,
 * so extensions installed meanwhile take part.
 */
@Composable
fun BrowseView(gateway: Gateway, onError: (String) -> Unit) {
    // 0 shows the source list and 1 shows the global search. Any other value falls into the search
    // branch.
    var tab by remember { mutableStateOf(0) }
    var sources by remember { mutableStateOf<List<WSource>>(emptyList()) }
    var browsing by remember { mutableStateOf<WSource?>(null) }
    // Runs again only when gateway changes. Cancellation is rethrown so that leaving the tab
    // during loading cancels the work instead of reporting an error.
    LaunchedEffect(gateway) {
        runCatching {
            WebServices.sourceManager.load()
            WebServices.animeSourceManager.load()
            sources = gateway.sources()
        }.onFailure { if (it is CancellationException) throw it else onError(it.message ?: "Cannot load sources") }
    }
    // tab, sources and browsing are declared above this return, so they stay remembered while a
    // source is open. Back returns to the same tab without reloading the list.
    browsing?.let { s ->
        BrowseSourceView(gateway, s, { browsing = null }, onError)
        return
    }
    Column(Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab) {
            Tab(tab == 0, { tab = 0 }, text = { Text("Sources") })
            Tab(tab == 1, { tab = 1 }, text = { Text("Global search") })
        }
        if (tab == 0) {
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by source id. LazyColumn throws if two items share a key, so
                // source ids must be unique.
                items(sources, key = { it.id }) { s ->
                    ListItem(
                        headlineContent = { Text(s.name) },
                        supportingContent = { Text("${s.lang} · ${s.kind}") },
                        modifier = Modifier.clickable { browsing = s },
                    )
                }
            }
        } else {
            GlobalSearchView(gateway, sources, onError)
        }
    }
}

/**
 * One source's catalogue: its popular list, a text search, and the filter editor whose values go
 * with the search. Opening an entry keeps this screen's results for the way back.
 */
@Composable
fun BrowseSourceView(gateway: Gateway, source: WSource, onBack: () -> Unit, onError: (String) -> Unit) {
    // Keyed on source.id, so a different source gets a new model. The DisposableEffect below is
    // keyed on sm and disposes the old model.
    val sm = remember(source.id) { BrowseSourceScreenModel(source.id, gateway) }
    DisposableEffect(sm) { onDispose { sm.onDispose() } }
    val state by sm.state.collectAsState()
    // Keyed on sm, so the query, the open dialog and the open entry all reset when the source
    // changes.
    var query by remember(sm) { mutableStateOf("") }
    var editing by remember(sm) { mutableStateOf<List<WFilter>?>(null) }
    var detail by remember(sm) { mutableStateOf<WManga?>(null) }
    // The model and this screen's state are declared above this return, so they survive while the
    // entry is open.
    detail?.let { m ->
        EntryDetailView(gateway, source, m, { detail = null }, onError)
        return
    }
    // onChange replaces the whole draft list. Reset returns the draft to the source's filters.
    // Apply searches with the current query and the edited filters, then closes the dialog.
    editing?.let { filters ->
        FilterDialog(
            filters = filters,
            onChange = { editing = it },
            onReset = { editing = state.filters },
            onApply = { sm.search(query, it); editing = null },
            onDismiss = { editing = null },
        )
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(source.name, style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(query, { query = it }, label = { Text("Search") }, singleLine = true, modifier = Modifier.weight(1f))
            Button(onClick = { sm.search(query) }) { Text("Search") }
            // The editor starts from the filters last searched with, or the source's own.
            TextButton(onClick = { editing = state.appliedFilters.ifEmpty { state.filters } }, enabled = state.filters.isNotEmpty()) {
                Text("Filters")
            }
        }
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp)) }
        val items = state.mangas
        LazyColumn(Modifier.fillMaxSize()) {
            // Each row is keyed by the entry's url.
            items(
                count = items.size,
                key = ItemKeyAt({ (it as WManga).url }, items),
                contentType = ItemContentTypeAt(DefaultContentType, items),
            ) { index ->
                val m = items[index]
                ListItem(
                    headlineContent = { Text(m.title) },
                    supportingContent = m.author?.let { { Text(it) } },
                    modifier = Modifier.clickable { detail = m },
                )
            }
        }
    }
}

/**
 * One query across every source: at most six results a source, grouped under the source's name.
 * A result opens under its source.
 */
@Composable
fun GlobalSearchView(gateway: Gateway, sources: List<WSource>, onError: (String) -> Unit) {
    // Has no key, so one model lives as long as this view is composed. Switching to the Sources
    // tab disposes it along with its results.
    val sm = remember { GlobalSearchScreenModel() }
    DisposableEffect(sm) { onDispose { sm.onDispose() } }
    val state by sm.state.collectAsState()
    // Starts from the model's query only on the first composition; after that the field keeps its
    // own text.
    var query by remember { mutableStateOf(state.query) }
    var detail by remember { mutableStateOf<Pair<WSource, WManga>?>(null) }
    detail?.let { (s, m) ->
        EntryDetailView(gateway, s, m, { detail = null }, onError)
        return
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(query, { query = it }, label = { Text("Search all sources") }, singleLine = true, modifier = Modifier.weight(1f))
            Button(onClick = { sm.search(query) }) { Text("Search") }
        }
        if (state.searching) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.fillMaxSize()) {
            // Each result pairs a source id with an entry. groupBy keeps the order in which
            // sources first appear and the order of entries within each source. WSource.id is
            // compared as a string, so the pair (5, m) matches the source whose id is "5".
            state.results.groupBy { it.first }.forEach { (sourceId, results) ->
                val source = sources.firstOrNull { it.id == sourceId.toString() }
                // The "source:" prefix keeps header keys apart from row keys. For source 5, the
                // header key is "source:5" and a row key is "5:/url".
                item(key = "source:$sourceId") {
                    Text(source?.name ?: "Source $sourceId", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(8.dp))
                }
                items(results, key = { "$sourceId:${it.second.url}" }) { (_, m) ->
                    ListItem(
                        headlineContent = { Text(m.title) },
                        modifier = Modifier.clickable {
                            // A result whose source is not in the loaded list cannot be opened;
                            // clicking it only reports an error.
                            if (source != null) detail = source to m else onError("Source $sourceId not installed")
                        },
                    )
                }
            }
        }
    }
}
