package eu.kanade.presentation.entries.manga.components

import androidx.compose.foundation.combinedClickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import tachiyomi.domain.download.model.MangaDownloadState
import tachiyomi.domain.library.service.LibraryPreferences

/**
 * One chapter row: name, then date and scanlator; a read chapter is dimmed. The download state is
 * shown only once a chapter leaves NOT_DOWNLOADED. Desktop rows have no swipe gesture, so
 * [onChapterSwipe] is never called here.
 */
@Composable
fun MangaChapterListItem(
    title: String,
    date: String?,
    scanlator: String?,
    read: Boolean,
    downloadStateProvider: () -> MangaDownloadState,
    downloadProgressProvider: () -> Int,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
    onChapterSwipe: (LibraryPreferences.ChapterSwipeAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val supporting = listOfNotNull(date, scanlator).joinToString(" • ")
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = if (supporting.isEmpty()) null else ({ Text(supporting) }),
        trailingContent = {
            when (val state = downloadStateProvider()) {
                MangaDownloadState.NOT_DOWNLOADED -> Unit
                MangaDownloadState.DOWNLOADING -> Text("${downloadProgressProvider()}%")
                else -> Text(state.name.lowercase())
            }
        },
        modifier = modifier
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .alpha(if (read) 0.5f else 1f),
    )
}
