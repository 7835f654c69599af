/*
 * Renders one episode row of a lazy list by index, turning saved watch progress for that episode
 * into a seen flag and a partial watch time. The row is drawn with AnimeEpisodeListItem, with
 * download, selection, bookmark and swipe behaviour set to inert values. A click starts playback
 * through playEpisode, which is handed the shared progress and resolvingVideo states. The class is
 * itself a composable function of (LazyItemScope, Int), so an instance can serve directly as the
 * item content of a list built over items.
 */
package tachiyomi.webapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import eu.kanade.presentation.entries.anime.components.AnimeEpisodeListItem
import eu.kanade.tachiyomi.data.download.anime.model.AnimeDownload
import kotlinx.coroutines.CoroutineScope
import tachiyomi.domain.library.service.LibraryPreferences
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WEpisodeProgress
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource

/**
 * Row content of the entry detail episode list, rendered with [AnimeEpisodeListItem].
 */
class EntryDetailEpisodeItem(
    private val items: List<WEpisode>,
    private val scope: CoroutineScope,
    private val gateway: Gateway,
    private val source: WSource,
    private val entry: WManga,
    private val details: WManga,
    private val episodeProgress: MutableState<Map<String, WEpisodeProgress>>,
    private val onError: (Throwable) -> Unit,
    private val resolvingVideo: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or an IndexOutOfBoundsException is thrown.
        val episode = items[index]
        // Progress is keyed by episode URL; an episode with no entry gets null and renders as
        // unseen with no watch time.
        val prog = episodeProgress.value[episode.url]
        // Arguments are positional, so their order must match the parameter list of
        // AnimeEpisodeListItem. For example, progress with seen false, lastSecondSeen 90 and
        // totalSeconds 1440 shows formatWatchTime(90)/formatWatchTime(1440).
        AnimeEpisodeListItem(
            episode.name,
            null,
            // Partial watch time is shown only for episodes that are started but not finished
            if (prog != null && !prog.seen && prog.lastSecondSeen > 0L) {
                "${formatWatchTime(prog.lastSecondSeen)}/${formatWatchTime(prog.totalSeconds)}"
            } else {
                // Finished episodes, episodes never started and episodes with no progress show no
                // time.
                null
            },
            episode.scanlator,
            null,
            null,
            prog?.seen ?: false,
            false,
            false,
            false,
            false,
            false,
            remember { { AnimeDownload.State.NOT_DOWNLOADED } },
            remember { { 0 } },
            LibraryPreferences.EpisodeSwipeAction.Disabled,
            LibraryPreferences.EpisodeSwipeAction.Disabled,
            remember { {} },
            remember(
                scope,
                gateway,
                source,
                entry,
                details,
                episode,
                episodeProgress,
                onError,
            ) {
                {
                    // Because of the keys above, a new click lambda is created only when the
                    // episode or one of the listed values changes.
                    playEpisode(
                        scope = scope,
                        resolvingVideo = resolvingVideo,
                        gateway = gateway,
                        source = source,
                        entry = entry,
                        details = details,
                        episode = episode,
                        onError = onError,
                        episodeProgress = episodeProgress,
                    )
                }
            },
            null,
            EpisodeSwipeActionNoOp,
        )
    }
}
