/*
 * A click action for one update: it looks up the update's source by id among the loaded sources.
 * If the source is found, it sets detail to that source paired with a WManga built from the
 * update. Otherwise it reports an error.
 */
package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WUpdate

internal class OpenUpdateAction(
    private val u: WUpdate,
    private val onError: (String) -> Unit,
    private val sources: MutableState<List<WSource>>,
    private val detail: MutableState<Pair<WSource, WManga>?>,
) : () -> Unit {
    override fun invoke() {
        // Returns the first source with a matching id, or null.
        val src = sources.value.find { s -> s.id == u.sourceId }
        if (src != null) {
            detail.value =
                src to WManga(url = u.mangaUrl, title = u.mangaTitle, thumbnailUrl = u.thumbnailUrl)
        } else {
            onError("Source ${u.sourceId} not installed")
        }
    }
}
