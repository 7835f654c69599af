/*
 * Shows settings in two panes: the sources on the left, and on the right the source-preference
 * editor, the AniList account and sign-out. The states `selected`, `loading`, `prefs` and `status`
 * are held in `SettingsView` and passed both to the row content and to `SourcePrefsEditor`, which
 * is how a row click reaches the editor. Sources load once per gateway. The AniList section loads
 * its client id and connected trackers through `trackingReload`, then shows either the connected
 * account or the connect steps.
 */
package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.AniList
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WTracker

/** Settings tab: the sources with their preference editor, the AniList account and sign-out. */
@Composable
fun SettingsView(gateway: Gateway, onError: (String) -> Unit, onSignOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Items are held untyped and cast to WSource for their row keys.
    val sources = remember { mutableStateOf<List<Any?>>(emptyList()) }
    val selected = remember { mutableStateOf<WSource?>(null) }
    val loading = remember { mutableStateOf(false) }
    val prefs = remember { mutableStateOf<List<WPref>?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // Loads once per gateway; a cancellation is rethrown and any other failure goes to onError.
    LaunchedEffect(gateway) {
        runCatching { sources.value = gateway.sources() }
            .onFailure { if (it is CancellationException) throw it else onError(it.message ?: "") }
    }
    Row(Modifier.fillMaxSize()) {
        val items = sources.value
        // Rebuilt when the items, scope or gateway change, so the rows always see the current
        // list.
        val content = remember(items, scope, gateway) {
            SourceItemContent(items, scope, gateway, selected, loading, prefs, status)
        }
        LazyColumn(Modifier.width(320.dp).fillMaxHeight()) {
            items(
                count = items.size,
                key = ItemKeyAt({ (it as WSource).id }, items),
                contentType = ItemContentTypeAt(SourceItemNullContentType, items),
            ) { index -> content(this, index) }
        }
        Column(
            Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Selection and loading go in as plain values, while prefs and status go in as states
            // so the editor can write them.
            SourcePrefsEditor(scope, gateway, selected.value, loading.value, prefs, status)
            HorizontalDivider()
            AniListSettings(gateway, onError)
            HorizontalDivider()
            OutlinedButton(onClick = onSignOut) { Text("Sign out") }
        }
    }
}

@Composable
fun SourceSettingsHeadline(s: WSource) {
    Text(s.name)
}

@Composable
fun SourceSettingsSupporting(s: WSource) {
    // Shows the language and kind, for example "en · manga".
    Text("${s.lang} · ${s.kind}")
}

@Composable
private fun AniListSettings(gateway: Gateway, onError: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null until loaded, and Connect stays disabled while it is null.
    val clientId = remember { mutableStateOf<String?>(null) }
    // Null until loaded; the account counts as connected only when the list holds the AniList
    // tracker id.
    val connected = remember { mutableStateOf<List<WTracker>?>(null) }
    // A token the platform captured from AniList's redirect fills the field (desktop has none).
    var token by remember { mutableStateOf(readOAuthToken()?.first.orEmpty()) }
    LaunchedEffect(gateway) { trackingReload(gateway, clientId, connected, onError) }
    Text("AniList", style = MaterialTheme.typography.titleMedium)
    val anilist = connected.value?.firstOrNull { it.tracker == AniList.ID }
    if (anilist != null) {
        Text("Connected as ${anilist.username}")
        Button(onClick = { scope.launch { deleteAnilistTracker(gateway, clientId, connected, onError) } }) {
            Text("Disconnect")
        }
        // A connected account hides the token field and the Connect button.
        return
    }
    Text("Not connected. Connect opens AniList in the browser; paste the access token it shows.")
    val id = clientId.value
    Button(onClick = { id?.let { openUrl(AniList.authorizeUrl(it)) } }, enabled = id != null) { Text("Connect") }
    OutlinedTextField(token, { token = it }, label = { Text("Access token") }, singleLine = true)
    // The token is trimmed before it is sent, and the button is enabled only for a non-blank
    // field.
    Button(
        onClick = { scope.launch { connectAniList(gateway, token.trim(), clientId, connected, onError) } },
        enabled = token.isNotBlank(),
    ) { Text("Save token") }
}

@Composable
private fun SourcePrefsEditor(
    scope: CoroutineScope,
    gateway: Gateway,
    source: WSource?,
    loading: Boolean,
    prefs: MutableState<List<WPref>?>,
    status: MutableState<String?>,
) {
    Text("Source settings", style = MaterialTheme.typography.titleMedium)
    if (source == null) {
        Text("Choose a source.")
        return
    }
    Text(source.name)
    // Shown as well as the previous preferences, which stay visible until replaced.
    if (loading) Text("Loading…")
    val list = prefs.value
    // Null prefs hide both the editor and Save; an empty list shows the message but keeps Save.
    if (list != null) {
        if (list.isEmpty()) Text("This source has no settings.")
        // An edit replaces the value of each preference with that key and keeps the other
        // preferences unchanged.
        list.forEach { p ->
            PrefEditor(p) { v -> prefs.value = prefs.value?.map { if (it.key == p.key) it.copy(value = v) else it } }
        }
        Button(onClick = { scope.launch { saveSourcePrefs(status, gateway, source, prefs) } }) { Text("Save") }
    }
    status.value?.let { Text(it) }
}

/** Edits one preference by its type: a switch, one of its entries, or free text. */
@Composable
private fun PrefEditor(p: WPref, onChange: (String) -> Unit) {
    // A blank title falls back to the key.
    val title = p.title.ifBlank { p.key }
    when (p.type) {
        "switch" -> Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f))
            // Only the exact string "true" counts as on, and the switch writes back "true" or
            // "false".
            Switch(checked = p.value == "true", onCheckedChange = { onChange(it.toString()) })
        }
        "list" -> Column {
            Text(title)
            p.entries.forEach { e ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // An entry is marked selected only when it equals the stored value exactly.
                    RadioButton(selected = p.value == e, onClick = { onChange(e) })
                    Text(e)
                }
            }
        }
        else -> OutlinedTextField(p.value, onChange, label = { Text(title) }, modifier = Modifier.fillMaxWidth())
    }
}
