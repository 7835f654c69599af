/*
 * Lists the extensions from the configured repositories and lets the user install, uninstall or
 * add a repository. The list loads once per gateway. Every button goes through the local `change`,
 * which launches a coroutine, sets `busy` to disable all buttons, runs `changeExtensions` and
 * replaces the list with its result. `changeExtensions` runs the gateway action first, then
 * reloads the manga and anime source managers, then reads the extensions again.
 */
package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import tachiyomi.webapp.api.WExtension
import tachiyomi.webapp.data.GatewayAnimeSourceManager
import tachiyomi.webapp.data.GatewaySourceManager
import tachiyomi.webapp.di.WebServices

/** Extensions tab: the repositories' extensions, install/uninstall, and adding a repository. */
@Composable
fun ExtensionsView(gateway: Gateway, onError: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Empty until the first load succeeds, and it stays empty if that load fails.
    var extensions by remember { mutableStateOf<List<WExtension>>(emptyList()) }
    var repoUrl by remember { mutableStateOf("") }
    // Shared by every button, so only one change runs at a time from this view.
    var busy by remember { mutableStateOf(false) }
    // The block has Gateway as its receiver, so callers write `addRepo(...)` or
    // `installExtension(...)` directly.
    fun change(block: suspend Gateway.() -> Unit) {
        scope.launch {
            busy = true
            try {
                // The list is replaced only when the whole chain succeeds; on failure the previous
                // list stays and the message goes to onError.
                extensions = changeExtensions(gateway, block)
            } catch (e: Throwable) {
                onError(e.message ?: "")
            } finally {
                // Placed in finally, so the buttons come back even after a failure.
                busy = false
            }
        }
    }
    LaunchedEffect(gateway) {
        runCatching { extensions = gateway.extensions() }
            .onFailure { if (it is CancellationException) throw it else onError(it.message ?: "") }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                repoUrl,
                { repoUrl = it },
                label = { Text("Repository URL") },
                singleLine = true,
                modifier = Modifier.width(480.dp),
            )
            // The URL is trimmed, and the button does not check for a blank field.
            Button(onClick = { change { addRepo(repoUrl.trim()) } }, enabled = !busy) { Text("Add repository") }
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(extensions) { ext ->
                ListItem(
                    headlineContent = { Text(ext.name) },
                    supportingContent = {
                        Text(listOfNotNull(ext.lang, "v${ext.version}", "NSFW".takeIf { ext.nsfw }).joinToString(" · "))
                    },
                    trailingContent = {
                        OutlinedButton(
                            onClick = {
                                change { if (ext.installed) uninstallExtension(ext.pkg) else installExtension(ext.pkg) }
                            },
                            enabled = !busy,
                        ) { Text(if (ext.installed) "Uninstall" else "Install") }
                    },
                )
            }
        }
    }
}

/**
 * Runs one extension change on the gateway, then loads both source managers again so Browse and
 * source settings see the sources it added or removed, and returns the extensions as they now are.
 */
internal suspend fun changeExtensions(
    gateway: Gateway,
    block: suspend Gateway.() -> Unit,
    mangaSources: GatewaySourceManager = WebServices.sourceManager,
    animeSources: GatewayAnimeSourceManager = WebServices.animeSourceManager,
): List<WExtension> {
    // Runs first; if it throws, neither manager reloads and no list is returned.
    gateway.block()
    // Both managers reload before the list is read, so the sources match the returned extensions.
    mangaSources.load()
    animeSources.load()
    return gateway.extensions()
}
