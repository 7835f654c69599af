package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WEpisodeProgress
import tachiyomi.webapp.api.WHistory
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WPlaybackCtx
import tachiyomi.webapp.api.WSource

/**
 * Plays [episode]: resolves its videos, hands the highest resolution to [playVideo] with the
 * playback context (resuming where [episodeProgress] says it stopped), then records the play in
 * the gateway's history. No video, or a failed lookup, goes to [onError]; [resolvingVideo] is true
 * until the lookup ends.
 */
fun playEpisode(
    scope: CoroutineScope,
    resolvingVideo: MutableState<Boolean>,
    gateway: Gateway,
    source: WSource,
    entry: WManga,
    details: WManga,
    episode: WEpisode,
    onError: (Throwable) -> Unit,
    episodeProgress: MutableState<Map<String, WEpisodeProgress>>,
): Job {
    resolvingVideo.value = true
    return scope.launch {
        try {
            // A video without a resolution ranks below every one that has one.
            val best = gateway.videos(source.id, episode).maxByOrNull { it.resolution ?: -1 }
                ?: error("No video for ${episode.name}")
            // Progress is kept in seconds, the player resumes in milliseconds.
            val resumeMs = (episodeProgress.value[episode.url]?.lastSecondSeen ?: 0L) * 1000
            val ctx = WPlaybackCtx(gateway.endpoint, gateway.token.orEmpty(), source.id, entry.url, episode.url, resumeMs)
            playVideo(best.videoUrl, Json.encodeToString(ctx))
            // As for a chapter read, a failed history write does not undo the play.
            runCatching {
                gateway.recordHistory(
                    WHistory(
                        sourceId = source.id,
                        url = entry.url,
                        title = details.title,
                        thumbnailUrl = details.thumbnailUrl.orEmpty(),
                        kind = source.kind,
                        itemName = episode.name,
                    ),
                )
            }
        } catch (e: Throwable) {
            // Leaving the entry while the lookup runs is no failure.
            if (e is CancellationException) throw e
            onError(e)
        } finally {
            resolvingVideo.value = false
        }
    }
}

/** Watch time as h:mm:ss once it reaches an hour, m:ss below: 3725 gives "1:02:05", 65 "1:05". */
fun formatWatchTime(seconds: Long): String {
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
