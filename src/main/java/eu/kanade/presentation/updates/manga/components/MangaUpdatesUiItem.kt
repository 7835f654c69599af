package eu.kanade.presentation.updates.manga.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tachiyomi.domain.updates.manga.model.MangaUpdatesWithRelations
import tachiyomi.webapp.RemoteImage
import java.text.DateFormat
import java.util.Date

/**
 * One row of the Updates list: cover, entry title, chapter or episode name and when it was found.
 * The download action and the two swipe callbacks are taken for the caller's shape; this plain row
 * offers none of them.
 */
@Composable
fun MangaUpdatesUiItem(
    update: MangaUpdatesWithRelations,
    selected: Boolean,
    readProgress: String?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onClickCover: (() -> Unit)?,
    onDownloadChapter: (() -> Unit)?,
    onSwipeStart: () -> Unit,
    onSwipeEnd: () -> Unit,
) {
    ListItem(
        modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick),
        leadingContent = {
            // A cover that cannot be fetched or decoded leaves the slot empty.
            val coverClick = onClickCover?.let { Modifier.clickable(onClick = it) } ?: Modifier
            RemoteImage(update.coverData.url?.takeIf { it.isNotBlank() }, update.mangaTitle, Modifier.size(48.dp, 64.dp).then(coverClick))
        },
        headlineContent = { Text(update.mangaTitle) },
        supportingContent = {
            val date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(update.dateFetch))
            Text(listOfNotNull(update.chapterName, readProgress, date).joinToString(" · "))
        },
        tonalElevation = if (selected) 2.dp else 0.dp,
    )
}
