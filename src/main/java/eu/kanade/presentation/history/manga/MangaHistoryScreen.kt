/*
 * Fills the shared History layout with manga history rows and turns row and button events into the
 * caller's callbacks.
 */
package eu.kanade.presentation.history.manga

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import eu.kanade.presentation.history.HistoryContent
import eu.kanade.presentation.history.HistoryItem
import eu.kanade.presentation.history.formatNumber
import eu.kanade.tachiyomi.ui.history.manga.MangaHistoryScreenModel

/**
 * Neither delete button deletes anything directly. Delete-all hands DeleteAll to onDialogChange,
 * and a row's delete hands Delete carrying that row.
 */
@Composable
fun MangaHistoryScreen(
    state: MangaHistoryScreenModel.State,
    snackbarHostState: SnackbarHostState,
    onClickCover: (mangaId: Long) -> Unit,
    onClickNext: (mangaId: Long, chapterId: Long) -> Unit,
    onClickFavorite: (mangaId: Long) -> Unit,
    onDialogChange: (MangaHistoryScreenModel.Dialog?) -> Unit,
    searchQuery: String?,
    onSearchQueryChange: (String?) -> Unit,
) {
    // Rows are keyed by the history id. A chapter number below 0 is labelled "Chapter ?", and the
    // Favorite button shows only while the manga is outside the library.
    HistoryContent(
        snackbarHostState = snackbarHostState,
        list = state.list,
        emptyText = "Nothing read yet",
        searchQuery = searchQuery,
        onSearchQueryChange = onSearchQueryChange,
        onDeleteAll = { onDialogChange(MangaHistoryScreenModel.Dialog.DeleteAll) },
        key = { it.id },
    ) { h ->
        HistoryItem(
            title = h.title,
            itemLabel = "Chapter ${formatNumber(h.chapterNumber)}",
            at = h.readAt,
            favorite = h.coverData.isMangaFavorite,
            onClickCover = { onClickCover(h.mangaId) },
            onClickResume = { onClickNext(h.mangaId, h.chapterId) },
            onClickFavorite = { onClickFavorite(h.mangaId) },
            onClickDelete = { onDialogChange(MangaHistoryScreenModel.Dialog.Delete(h)) },
        )
    }
}
