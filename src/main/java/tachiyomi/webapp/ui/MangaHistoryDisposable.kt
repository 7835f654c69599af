/*
 * Wraps a MangaHistoryScreenModel as a Compose disposal result, so that ending the effect calls
 * its onDispose.
 */
package tachiyomi.webapp.ui

import androidx.compose.runtime.DisposableEffectResult
import eu.kanade.tachiyomi.ui.history.manga.MangaHistoryScreenModel

class MangaHistoryDisposable(private val sm: MangaHistoryScreenModel) : DisposableEffectResult {
    override fun dispose() {
        sm.onDispose()
    }
}
