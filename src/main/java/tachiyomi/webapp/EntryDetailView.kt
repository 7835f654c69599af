/*
 * Shows one source entry and drives everything done from it. A screen model is built for the
 * source and entry and disposed with the view, and its state supplies the loading flag, the error,
 * the loaded details, the library flag and the chapter and episode lists. For anime sources,
 * episode progress is fetched once into a map keyed by episode URL, which the episode rows share.
 * Setting `reading` to a chapter replaces the whole screen with the reader until the reader's back
 * clears it. The library button calls the gateway and refreshes the screen model only when that
 * call succeeds.
 */
package tachiyomi.webapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import eu.kanade.presentation.entries.manga.components.MangaChapterListItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WEpisodeProgress
import tachiyomi.webapp.api.WFavorite
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.screenmodel.EntryDetailsScreenModel
import java.time.Instant
import java.time.ZoneId

/** Status names by the source's status code; other codes read as unknown. */
private val STATUS_NAMES =
    listOf("Unknown", "Ongoing", "Completed", "Licensed", "Publishing finished", "Cancelled", "On hiatus")

/**
 * One entry of [source]: its details, its chapters (manga) or episodes (anime), its AniList panel,
 * and adding it to or removing it from the library. A chapter opens in the reader; an episode
 * plays. A failed load shows its error above what was loaded before.
 */
@Composable
fun EntryDetailView(
    gateway: Gateway,
    source: WSource,
    entry: WManga,
    onBack: () -> Unit,
    onError: (String) -> Unit,
) {
    // The kind is compared without regard to case, and any kind other than "anime" gets the
    // chapter list.
    val isAnime = source.kind.equals("anime", ignoreCase = true)
    // Keyed on source and entry, so opening a different entry builds a new screen model rather
    // than reusing the old one.
    val sm = remember(source, entry) { EntryDetailsScreenModel(gateway, source, entry, isAnime) }
    // Runs when the screen model changes or the view leaves composition, so a replaced model is
    // disposed along with this view.
    DisposableEffect(sm) { onDispose { sm.onDispose() } }
    val state by sm.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Remembered on the screen model, so a new entry starts with no chapter open.
    val reading = remember(sm) { mutableStateOf<WChapter?>(null) }
    // Stays empty until the progress load succeeds; until then, or on failure, every episode
    // resumes from zero seconds.
    val episodeProgress = remember(sm) { mutableStateOf<Map<String, WEpisodeProgress>>(emptyMap()) }
    // Set while an episode's video lookup runs; it keeps the progress bar visible.
    val resolvingVideo = remember(sm) { mutableStateOf(false) }
    // Runs once per screen model; a cancellation is rethrown, so leaving the view is not reported
    // as an error.
    LaunchedEffect(sm) {
        if (isAnime) {
            runCatching { gateway.episodeProgress(source.id, entry.url) }
                .onSuccess { list -> episodeProgress.value = list.associateBy { it.episodeUrl } }
                .onFailure {
                    if (it is CancellationException) throw it else onError(it.message ?: "Cannot load episode progress")
                }
        }
    }
    // The early return means nothing below composes while a chapter is open. The reader's back
    // callback clears `reading`, and the next recomposition shows the details again.
    reading.value?.let { ch ->
        ChapterReaderView(gateway, source, ch, { reading.value = null }, onError)
        return
    }
    // Until the details load, the entry passed in supplies the title, thumbnail and header fields.
    val details = state.details ?: entry
    // Remembered on onError, so the episode items get the same lambda across recompositions; a
    // null message falls back to the throwable's toString.
    val onThrowable = remember(onError) { { t: Throwable -> onError(t.message ?: t.toString()) } }
    // The list reads this one snapshot of the episodes, so its count and its rows always agree.
    val episodes = state.episodes
    // Rebuilt whenever the episode snapshot or the details change, so the rows never capture stale
    // data.
    val episodeItem = remember(episodes, details) {
        EntryDetailEpisodeItem(
            episodes, scope, gateway, source, entry, details, episodeProgress, onThrowable, resolvingVideo,
        )
    }
    // The title row sits above the progress bar, the error and the scrolling list.
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(details.title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Disabled while loading, so the label and the action follow a loaded library flag.
            Button(
                enabled = !state.loading,
                onClick = {
                    scope.launch {
                        // Failures go to onError with a fixed fallback message, and the screen
                        // model is left unrefreshed.
                        runCatching {
                            // The flag is read when the coroutine runs, which is the same state
                            // the button label showed.
                            if (state.inLibrary) {
                                gateway.removeFavorite(source.id, entry.url)
                            } else {
                                // The favorite takes its title and thumbnail from the loaded
                                // details, with an empty string when there is no thumbnail, and
                                // takes its kind from the source.
                                gateway.addFavorite(
                                    WFavorite(source.id, entry.url, details.title, details.thumbnailUrl.orEmpty(), source.kind),
                                )
                            }
                        }.onSuccess { sm.refresh() }.onFailure { onError(it.message ?: "Cannot change the library") }
                    }
                },
            ) { Text(if (state.inLibrary) "Remove from library" else "Add to library") }
        }
        // One bar covers both the screen model's loading and an episode's video lookup.
        if (state.loading || resolvingVideo.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The error sits above the list, and the list keeps whatever was loaded before.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp)) }
        LazyColumn(Modifier.fillMaxSize()) {
            item { EntryHeader(details) }
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    // Receives the refresh as a callback, so a tracking change can reload this
                    // screen.
                    AniListEntryPanel(gateway, source, entry, isAnime, state, sm::refresh, onError)
                }
            }
            // Episodes are keyed and typed per index through the snapshot taken above.
            if (isAnime) {
                items(
                    count = episodes.size,
                    key = EntryDetailItemKey({ it.url }, episodes),
                    contentType = EntryDetailItemContentType(EntryDetailNullContentType, episodes),
                ) { index -> episodeItem(this, index) }
            } else {
                // Rows are keyed by chapter URL, and LazyColumn keys must be unique, so two
                // chapters with the same URL would fail.
                items(state.chapters, key = { it.url }) { ch ->
                    MangaChapterListItem(
                        title = ch.name,
                        date = ch.dateUpload.takeIf { it > 0 }?.let { formatDate(it) },
                        scanlator = ch.scanlator,
                        read = false,
                        downloadStateProvider = NotDownloadedState,
                        downloadProgressProvider = ZeroCount,
                        onLongClick = EmptyAction,
                        onClick = remember(ch, details) {
                            // Remembered per chapter and details, so the click handler is reused
                            // until either changes.
                            ChapterReadAction(ch, scope, reading, gateway, source, entry, details)
                        },
                        onChapterSwipe = ChapterSwipeActionNoOp,
                    )
                }
            }
        }
    }
}

/**
 * Shows the thumbnail at a fixed 120×170 dp, then each text field that is not null.
 */
@Composable
private fun EntryHeader(details: WManga) {
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        RemoteImage(details.thumbnailUrl, details.title, Modifier.size(120.dp, 170.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            details.author?.let { Text("Author: $it") }
            details.artist?.let { Text("Artist: $it") }
            // Status 2 reads "Completed", and any code outside 0..6, such as -1 or 9, reads
            // "Unknown".
            Text("Status: ${STATUS_NAMES.getOrElse(details.status) { STATUS_NAMES[0] }}")
            details.genre?.let { Text("Genres: $it") }
            details.description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}

/**
 * Converts epoch milliseconds to a date in the system zone, printed as yyyy-MM-dd; 86400000 gives
 * "1970-01-02" in a UTC zone.
 */
private fun formatDate(epochMs: Long): String =
    Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).toLocalDate().toString()
