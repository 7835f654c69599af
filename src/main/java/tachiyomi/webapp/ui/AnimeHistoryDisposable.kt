/*
 * Wraps an AnimeHistoryScreenModel as a Compose disposal result, so that ending the effect calls
 * its onDispose.
 */
package tachiyomi.webapp.ui

import androidx.compose.runtime.DisposableEffectResult
import eu.kanade.tachiyomi.ui.history.anime.AnimeHistoryScreenModel

class AnimeHistoryDisposable(private val sm: AnimeHistoryScreenModel) : DisposableEffectResult {
    override fun dispose() {
        sm.onDispose()
    }
}
