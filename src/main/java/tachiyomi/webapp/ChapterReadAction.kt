/*
 * Switches the shown chapter to this one and records a history entry for it in the background. The
 * entry takes its id and kind from the source, its url from the entry, its title and thumbnail
 * from the details, and its name from the chapter.
 */
package tachiyomi.webapp

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WHistory
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource

class ChapterReadAction(
    private val ch: WChapter,
    private val scope: CoroutineScope,
    private val reading: MutableState<WChapter?>,
    private val gateway: Gateway,
    private val source: WSource,
    private val entry: WManga,
    private val details: WManga,
) : () -> Unit {
    override fun invoke() {
        // This is set before the launch, so the reader opens at once, whether the history call is
        // slow or fails.
        reading.value = ch
        // failures while recording history are ignored
        scope.launch {
            runCatching {
                gateway.recordHistory(
                    WHistory(
                        sourceId = source.id,
                        url = entry.url,
                        title = details.title,
                        thumbnailUrl = details.thumbnailUrl.orEmpty(),
                        kind = source.kind,
                        itemName = ch.name,
                    ),
                )
            }
        }
    }
}
