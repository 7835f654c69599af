/*
 * Holds the layout and formatting shared by the anime and manga History panes. HistoryContent is
 * generic over the row type: the caller supplies the list, a key function and a row composable,
 * and receives search and delete-all events as callbacks instead of acting on them. key must give
 * each item a distinct value, because LazyColumn rejects duplicate keys. formatNumber and
 * formatTime turn the raw item number and timestamp into the short text that HistoryItem shows.
 */
package eu.kanade.presentation.history

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** What both History panes share: search, delete-all, and the list, or a line when it is empty. */
@Composable
internal fun <T> HistoryContent(
    snackbarHostState: SnackbarHostState,
    list: List<T>?,
    emptyText: String,
    searchQuery: String?,
    onSearchQueryChange: (String?) -> Unit,
    onDeleteAll: () -> Unit,
    key: (T) -> Any,
    item: @Composable (T) -> Unit,
) {
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The field shows an empty string for a null query, and clearing it reports null,
                // so an empty field and no search are the same state.
                OutlinedTextField(
                    value = searchQuery.orEmpty(),
                    // An emptied field ends the search.
                    onValueChange = { onSearchQueryChange(it.ifEmpty { null }) },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Search") },
                    singleLine = true,
                )
                // This only reports the click; any confirmation is up to the caller.
                TextButton(onClick = onDeleteAll) { Text("Delete all") }
            }
            when {
                // A null list means the data has not arrived yet, which is not the same as an
                // empty list.
                list == null -> Text("Loading…", Modifier.padding(16.dp))
                // An empty result shows "No match" during a search and the pane's own emptyText
                // otherwise.
                list.isEmpty() -> Text(if (searchQuery.isNullOrEmpty()) emptyText else "No match", Modifier.padding(16.dp))
                else -> LazyColumn(Modifier.fillMaxSize()) { items(list, key = key) { item(it) } }
            }
        }
    }
}

/** One history row: a cover placeholder that opens the entry, what was last read and when, and its actions. */
@Composable
internal fun HistoryItem(
    title: String,
    itemLabel: String,
    at: Instant?,
    favorite: Boolean,
    onClickCover: () -> Unit,
    onClickResume: () -> Unit,
    onClickFavorite: () -> Unit,
    onClickDelete: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A plain surface-coloured box takes the place of a cover image, and clicking it calls
        // onClickCover.
        Box(Modifier.size(40.dp, 56.dp).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClick = onClickCover))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 2)
            // When at is null the time is dropped, and only the label shows.
            Text(listOfNotNull(itemLabel, at?.let(::formatTime)).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = onClickResume) { Text("Resume") }
        // Library entries have nothing to add.
        if (!favorite) TextButton(onClick = onClickFavorite) { Text("Favorite") }
        TextButton(onClick = onClickDelete) { Text("Delete") }
    }
}

/** 3.0 shows as "3", 3.5 as "3.5"; an unknown number (below 0) as "?". */
internal fun formatNumber(number: Double): String = when {
    number < 0 -> "?"
    // A whole value passes the remainder test and goes through Long, which drops the ".0" that
    // Double.toString would add; 3.5 fails the test and keeps its fraction.
    number % 1.0 == 0.0 -> number.toLong().toString()
    else -> number.toString()
}

/**
 * Uses a 24-hour clock with minutes. DateTimeFormatter is immutable, so this one instance serves
 * every call.
 */
private val timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * Converts through epoch milliseconds into java.time, which drops any finer precision, and renders
 * the time in the machine's current default zone.
 */
private fun formatTime(at: Instant): String =
    java.time.Instant.ofEpochMilli(at.toEpochMilliseconds()).atZone(ZoneId.systemDefault()).format(timeFormat)
