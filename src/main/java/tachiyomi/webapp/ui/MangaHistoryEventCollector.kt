/*
 * Handles each history screen-model event: opening a chapter opens its manga by id, an internal
 * error is reported as a fixed message, and a cleared history does nothing.
 */
package tachiyomi.webapp.ui

import eu.kanade.tachiyomi.ui.history.manga.MangaHistoryScreenModel
import kotlinx.coroutines.flow.FlowCollector

internal class MangaHistoryEventCollector(
    private val onError: (String) -> Unit,
    private val openManga: suspend (Long) -> Unit,
) : FlowCollector<MangaHistoryScreenModel.Event> {
    override suspend fun emit(value: MangaHistoryScreenModel.Event) {
        when (value) {
            is MangaHistoryScreenModel.Event.OpenChapter -> {
                val chapter = value.chapter
                // An open event that carries no chapter is dropped without any call.
                if (chapter != null) {
                    openManga(chapter.mangaId)
                }
            }
            MangaHistoryScreenModel.Event.InternalError -> onError("History error")
            MangaHistoryScreenModel.Event.HistoryCleared -> Unit
        }
    }
}
