/*
 * Saves a source's loaded preferences through the gateway and reports progress in status. Status
 * shows "Saving…" first, then "Saved" once prefs holds the list the gateway returned.
 */
package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WSource

internal suspend fun saveSourcePrefs(
    status: MutableState<String?>,
    gateway: Gateway,
    source: WSource,
    prefs: MutableState<List<WPref>?>,
) {
    status.value = "Saving…"
    try {
        // If prefs is still null, the thrown error sets status to "Preferences not loaded".
        val list = prefs.value ?: error("Preferences not loaded")
        val saved = gateway.savePreferences(source.id, list)
        prefs.value = saved
        status.value = "Saved"
    } catch (err: Throwable) {
        // Rethrown so coroutine cancellation ends the call instead of becoming a status message.
        if (err is CancellationException) throw err
        status.value = err.message
    }
}
