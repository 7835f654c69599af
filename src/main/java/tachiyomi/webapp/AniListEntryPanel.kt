package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.AniList
import tachiyomi.webapp.api.AniListMedia
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WTrack
import tachiyomi.webapp.screenmodel.EntryDetailsScreenModel

/** The AniList list statuses offered when saving progress. */
private val STATUSES = listOf("CURRENT", "PLANNING", "COMPLETED", "PAUSED", "DROPPED")

/**
 * AniList part of an entry's view: search AniList (the entry's title first), bind a result, and
 * save the read or seen count to the bound media. Without a token it points to Settings.
 */
@Composable
fun AniListEntryPanel(
    gateway: Gateway,
    source: WSource,
    entry: WManga,
    isAnime: Boolean,
    state: EntryDetailsScreenModel.State,
    onChanged: () -> Unit,
    onError: (String) -> Unit,
) {
    val token = state.anilistToken
    if (token == null) {
        Text("Connect AniList in Settings to track this entry.")
        return
    }
    val scope = rememberCoroutineScope()
    fun act(block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: Throwable) {
                onError(e.message ?: "")
            }
        }
    }
    var query by remember(entry) { mutableStateOf(entry.title) }
    var results by remember(entry) { mutableStateOf<List<AniListMedia>>(emptyList()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("AniList", style = MaterialTheme.typography.titleMedium)
        val track = state.trackInfo
        if (track != null) {
            Text("Bound to ${track.title} · ${track.status.ifBlank { "no status" }} · progress ${track.lastProgress}")
            var status by remember(track) { mutableStateOf(track.status.ifBlank { STATUSES.first() }) }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                STATUSES.forEach { s -> FilterChip(status == s, { status = s }, label = { Text(s) }) }
            }
            // The screen model counts the whole list as read or seen, as its setSeen does.
            val progress = if (isAnime) state.episodes.size else state.chapters.size
            Button(onClick = { act { saveAniListProgress(gateway, token, track, status, progress); onChanged() } }) {
                Text("Save progress ($progress)")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(query, { query = it }, label = { Text("Search AniList") }, singleLine = true)
            Button(onClick = { act { results = AniList.search(token, query, isAnime) } }) { Text("Search") }
        }
        results.forEach { m ->
            ListItem(
                headlineContent = { Text(m.title) },
                trailingContent = {
                    TextButton(onClick = {
                        act {
                            bindAniList(gateway, source, entry, m)
                            results = emptyList()
                            onChanged()
                        }
                    }) { Text("Bind") }
                },
            )
        }
    }
}

/** Binds the entry to an AniList media; the gateway keeps the binding as the entry's AniList track. */
internal suspend fun bindAniList(gateway: Gateway, source: WSource, entry: WManga, media: AniListMedia) {
    gateway.bindTrack(WTrack(source.id, entry.url, AniList.ID, media.id, media.title))
}

/** Saves status and progress to AniList, then keeps them on the gateway's binding so the view shows them. */
internal suspend fun saveAniListProgress(gateway: Gateway, token: String, track: WTrack, status: String, progress: Int) {
    AniList.save(token, track.remoteId, status, progress)
    gateway.bindTrack(track.copy(status = status, lastProgress = progress.toLong()))
}
