/*
 * Lists the library items from a screen model and opens one in the entry view. Opening an item
 * reads the gateway's sources again, finds the one whose id equals the entry's numeric source as a
 * string, and sets `detail` to that source with a minimal entry. A non-null `detail` replaces the
 * list with the entry view, whose back clears it and asks the screen model to refresh.
 */
package tachiyomi.webapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import eu.kanade.tachiyomi.ui.library.manga.MangaLibraryItem
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.screenmodel.MangaLibraryScreenModel

/**
 * Library tab: the favorites with their source's language. One opens under its source; the list is
 * read again on the way back, as the entry may have left the library.
 */
@Composable
fun LibraryView(gateway: Gateway, onError: (String) -> Unit) {
    // Created once for this view and disposed when the view leaves composition.
    val sm = remember { MangaLibraryScreenModel() }
    DisposableEffect(sm) { onDispose { sm.onDispose() } }
    val state by sm.state.collectAsState()
    val scope = rememberCoroutineScope()
    var detail by remember { mutableStateOf<Pair<WSource, WManga>?>(null) }
    // The early return keeps the list out of composition while an entry is open.
    detail?.let { (s, m) ->
        EntryDetailView(gateway, s, m, { detail = null; sm.refresh() }, onError)
        return
    }
    Column(Modifier.fillMaxSize()) {
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Shown only after loading ends, so an empty list during loading shows just the bar.
        if (!state.loading && state.items.isEmpty()) Text("The library is empty.", Modifier.padding(16.dp))
        val items = state.items
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by the domain manga id, so those ids must be unique across the
            // library.
            items(count = items.size, key = ItemKeyLookup({ (it as MangaLibraryItem).libraryManga.manga.id }, items)) { index ->
                val m = items[index].libraryManga.manga
                ListItem(
                    headlineContent = { Text(m.title) },
                    supportingContent = { Text(items[index].sourceLanguage) },
                    modifier = Modifier.clickable {
                        // A failure to read the sources goes to onError, and no entry opens.
                        scope.launch {
                            // Sources are read on each open, so one installed since the list loaded is found.
                            val source = runCatching { gateway.sources() }
                                .getOrElse { onError(it.message ?: "Cannot load sources"); return@launch }
                                .firstOrNull { it.id == m.source.toString() }
                            if (source != null) {
                                // Only the URL, title and thumbnail are known here; the entry view
                                // loads the rest.
                                detail = source to WManga(m.url, m.title, thumbnailUrl = m.thumbnailUrl)
                            } else {
                                onError("Source ${m.source} not installed")
                            }
                        }
                    },
                )
            }
        }
    }
}
