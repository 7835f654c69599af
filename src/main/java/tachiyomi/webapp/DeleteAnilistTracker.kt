/*
 * Removes the anilist tracker through the gateway and then calls trackingReload with the same
 * state holders; a failure in either step goes to onError.
 */
package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WTracker

internal suspend fun deleteAnilistTracker(
    gateway: Gateway,
    clientId: MutableState<String?>,
    connected: MutableState<List<WTracker>?>,
    onError: (String) -> Unit,
) {
    try {
        gateway.deleteTracker("anilist")
        trackingReload(gateway, clientId, connected, onError)
    } catch (e: Throwable) {
        // A null exception message is reported as an empty string.
        onError(e.message ?: "")
    }
}
