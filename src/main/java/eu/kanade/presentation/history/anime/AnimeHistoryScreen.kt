/*
 * Fills the shared History layout with anime history rows and turns row and button events into the
 * caller's callbacks.
 */
package eu.kanade.presentation.history.anime

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import eu.kanade.presentation.history.HistoryContent
import eu.kanade.presentation.history.HistoryItem
import eu.kanade.presentation.history.formatNumber
import eu.kanade.tachiyomi.ui.history.anime.AnimeHistoryScreenModel

/**
 * Neither delete button deletes anything directly. Delete-all hands DeleteAll to onDialogChange,
 * and a row's delete hands Delete carrying that row.
 */
@Composable
fun AnimeHistoryScreen(
    state: AnimeHistoryScreenModel.State,
    snackbarHostState: SnackbarHostState,
    onClickCover: (animeId: Long) -> Unit,
    onClickNext: (animeId: Long, episodeId: Long) -> Unit,
    onClickFavorite: (animeId: Long) -> Unit,
    onDialogChange: (AnimeHistoryScreenModel.Dialog?) -> Unit,
    searchQuery: String?,
    onSearchQueryChange: (String?) -> Unit,
) {
    // Rows are keyed by the history id. An episode number below 0 is labelled "Episode ?", and the
    // Favorite button shows only while the anime is outside the library.
    HistoryContent(
        snackbarHostState = snackbarHostState,
        list = state.list,
        emptyText = "Nothing watched yet",
        searchQuery = searchQuery,
        onSearchQueryChange = onSearchQueryChange,
        onDeleteAll = { onDialogChange(AnimeHistoryScreenModel.Dialog.DeleteAll) },
        key = { it.id },
    ) { h ->
        HistoryItem(
            title = h.title,
            itemLabel = "Episode ${formatNumber(h.episodeNumber)}",
            at = h.seenAt,
            favorite = h.coverData.isAnimeFavorite,
            onClickCover = { onClickCover(h.animeId) },
            onClickResume = { onClickNext(h.animeId, h.episodeId) },
            onClickFavorite = { onClickFavorite(h.animeId) },
            onClickDelete = { onDialogChange(AnimeHistoryScreenModel.Dialog.Delete(h)) },
        )
    }
}
