/*
 * Shows the gateway's update list and opens the entry behind a clicked update. detail holds the
 * clicked update with a null target until it is resolved. The first LaunchedEffect, keyed on that
 * pair, reloads the sources and lets OpenUpdateAction fill a target. It then stores the completed
 * pair, which swaps the list for EntryDetailView, or clears detail when nothing resolved. The list
 * loads when it enters composition and again after each manual check.
 */
package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WUpdate
import tachiyomi.webapp.api.WUpdateCheck

/**
 * Updates tab: the gateway's new chapters and episodes, newest first, and a check for more. A
 * clicked row (UpdatesViewItem) leaves its update with no detail yet; this view resolves it through
 * OpenUpdateAction against the installed sources and opens the entry.
 */
@Composable
fun UpdatesView(gateway: Gateway, onError: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Holds only WUpdate values from gateway.updates(), sorted by fetchedAt with the newest first,
    // which is why the key lambda below can cast each element to WUpdate.
    var updates by remember { mutableStateOf<List<Any?>>(emptyList()) }
    var checked by remember { mutableStateOf<List<WUpdateCheck>?>(null) }
    var checking by remember { mutableStateOf(false) }
    val sources = remember { mutableStateOf<List<WSource>>(emptyList()) }
    // The update being opened and its target: null means the list is shown, and a null second
    // means resolution has yet to run.
    val detail = remember { mutableStateOf<Pair<WUpdate, UpdateTarget?>?>(null) }
    val pending = detail.value
    LaunchedEffect(pending) {
        // This runs again whenever detail changes, including after the resolved pair is stored
        // below, so a null or already resolved detail must do nothing here.
        if (pending == null || pending.second != null) return@LaunchedEffect
        val resolved = mutableStateOf<UpdateTarget?>(null)
        try {
            // Read again on every click, so extensions installed since count.
            sources.value = gateway.sources()
            OpenUpdateAction(pending.first, onError, sources, resolved)()
        } catch (e: Throwable) {
            // Leaving the tab while the sources load is no failure.
            if (e is CancellationException) throw e
            onError(e.message ?: "")
        }
        // A null result (no matching source, or a failure already reported) clears detail and
        // returns to the list; otherwise the completed pair opens the entry.
        detail.value = resolved.value?.let { pending.first to it }
    }
    pending?.second?.let { (s, m) ->
        EntryDetailView(gateway, s, m, { detail.value = null }, onError)
        // Returning here keeps the list and its loading effect out of composition, so coming back
        // from the entry reloads the updates.
        return
    }
    LaunchedEffect(gateway) {
        runCatching { updates = gateway.updates().sortedByDescending { it.fetchedAt } }
            .onFailure { if (it is CancellationException) throw it else onError(it.message ?: "") }
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = {
                    scope.launch {
                        checking = true
                        try {
                            checked = gateway.checkUpdates()
                            // Reloaded after the check so newly found items show without leaving
                            // the tab.
                            updates = gateway.updates().sortedByDescending { it.fetchedAt }
                        } catch (e: Throwable) {
                            if (e is CancellationException) throw e
                            onError(e.message ?: "")
                        } finally {
                            checking = false
                        }
                    }
                },
                enabled = !checking,
            ) { Text("Check for updates") }
            if (checking) Text("Checking…")
        }
        checked?.let { list ->
            if (list.isEmpty()) Text("Nothing in the library to check.")
            // A blank title falls back to mangaUrl, so a check finding 3 items prints that URL
            // followed by ": 3 new".
            list.forEach { c -> Text("${c.mangaTitle.ifBlank { c.mangaUrl }}: ${c.count} new") }
        }
        if (updates.isEmpty()) Text("No updates yet.")
        val items = updates
        LazyColumn(Modifier.fillMaxSize()) {
            // Lazy list keys must be unique, so the key joins sourceId, mangaUrl and itemUrl with
            // '|'; two updates sharing all three would collide.
            items(
                count = items.size,
                key = UpdatesItemKey({ (it as WUpdate).let { u -> "${u.sourceId}|${u.mangaUrl}|${u.itemUrl}" } }, items),
                contentType = UpdatesItemContentType(UpdateItemNullContentType, items),
            ) { index -> UpdatesViewItem(items, onError, sources, detail, index) }
        }
    }
}
