/*
 * Draws one episode as a Material 3 list row from strings the caller has already formatted. The
 * headline puts the marks before the title. The second line joins the details that are present and
 * adds the summary. The trailing download button appears only when the indicator is enabled and a
 * click handler is passed. Download state and progress are read through provider lambdas inside
 * the trailing slot.
 */
package eu.kanade.presentation.entries.anime.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import eu.kanade.tachiyomi.data.download.anime.model.AnimeDownload
import tachiyomi.domain.library.service.LibraryPreferences

/**
 * One episode row: name (marked when bookmarked or filler), then date, partial watch time and
 * scanlator, and the summary when there is one; a seen episode is dimmed. Desktop rows have no
 * swipe gesture and show no preview image, so [onEpisodeSwipe], the swipe actions and [previewUrl]
 * are not used here.
 */
@Composable
fun AnimeEpisodeListItem(
    title: String,
    date: String?,
    watchProgress: String?,
    scanlator: String?,
    summary: String?,
    previewUrl: String?,
    seen: Boolean,
    bookmark: Boolean,
    fillermark: Boolean,
    selected: Boolean,
    downloadIndicatorEnabled: Boolean,
    showPreview: Boolean,
    downloadStateProvider: () -> AnimeDownload.State,
    downloadProgressProvider: () -> Int,
    episodeSwipeStartAction: LibraryPreferences.EpisodeSwipeAction,
    episodeSwipeEndAction: LibraryPreferences.EpisodeSwipeAction,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
    onDownloadClick: (() -> Unit)?,
    onEpisodeSwipe: (LibraryPreferences.EpisodeSwipeAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bookmark and filler prefixes stack in this order, so with both set "Ep 1" becomes "★
    // [Filler] Ep 1".
    val marks = (if (bookmark) "★ " else "") + (if (fillermark) "[Filler] " else "")
    // Null parts are dropped before joining. Date null, progress "12:30" and scanlator "Team" give
    // "12:30 • Team", and all three null give an empty string.
    val details = listOfNotNull(date, watchProgress, scanlator).joinToString(" • ")
    ListItem(
        headlineContent = { Text(marks + title) },
        supportingContent = if (details.isEmpty() && summary == null) {
            // Null leaves the row on a single line instead of an empty second one.
            null
        } else {
            {
                Column {
                    if (details.isNotEmpty()) Text(details)
                    summary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        },
        trailingContent = if (downloadIndicatorEnabled && onDownloadClick != null) {
            {
                val state = downloadStateProvider()
                TextButton(onClick = onDownloadClick) {
                    // While downloading, the button shows the percent, say "42%"; any other state
                    // shows its enum name in lower case.
                    Text(if (state == AnimeDownload.State.DOWNLOADING) "${downloadProgressProvider()}%" else state.name.lowercase())
                }
            }
        } else {
            null
        },
        colors = if (selected) {
            // A selected row takes the secondary container colour; the others keep the default
            // colours.
            ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        } else {
            ListItemDefaults.colors()
        },
        modifier = modifier
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .alpha(if (seen) 0.5f else 1f),
    )
}
