/*
 * Handles each history screen-model event: opening an episode opens its anime by id, an internal
 * error is reported as a fixed message, and a cleared history does nothing.
 */
package tachiyomi.webapp.ui

import eu.kanade.tachiyomi.ui.history.anime.AnimeHistoryScreenModel
import kotlinx.coroutines.flow.FlowCollector

internal class AnimeHistoryEventCollector(
    private val onError: (String) -> Unit,
    private val openAnime: suspend (Long) -> Unit,
) : FlowCollector<AnimeHistoryScreenModel.Event> {
    override suspend fun emit(value: AnimeHistoryScreenModel.Event) {
        when (value) {
            is AnimeHistoryScreenModel.Event.OpenEpisode -> {
                val episode = value.episode
                // An open event that carries no episode is dropped without any call.
                if (episode != null) {
                    openAnime(episode.animeId)
                }
            }
            AnimeHistoryScreenModel.Event.InternalError -> onError("History error")
            AnimeHistoryScreenModel.Event.HistoryCleared -> Unit
        }
    }
}
