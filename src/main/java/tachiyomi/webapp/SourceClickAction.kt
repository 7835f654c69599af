package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WSource

/**
 * Selects a source in the settings list and loads its preferences into the editor. While they load,
 * prefs is null ("not loaded yet"); a failure shows the gateway's message in status.
 */
internal class SourceClickAction(
    private val s: WSource,
    private val scope: CoroutineScope,
    private val selected: MutableState<WSource?>,
    private val loading: MutableState<Boolean>,
    private val gateway: Gateway,
    private val prefs: MutableState<List<WPref>?>,
    private val status: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = s
        prefs.value = null
        status.value = null
        loading.value = true
        scope.launch {
            try {
                val loaded = gateway.preferences(s.id)
                // A later click on another source wins, so its name never heads this source's list.
                if (selected.value == s) prefs.value = loaded
            } catch (e: Throwable) {
                status.value = e.message
            } finally {
                loading.value = false
            }
        }
    }
}
