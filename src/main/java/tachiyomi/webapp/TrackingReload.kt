package tachiyomi.webapp

import androidx.compose.runtime.MutableState
import tachiyomi.webapp.api.AniList
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WTracker

/** AniList's implicit-grant tokens last a year. */
private const val ANILIST_TOKEN_MS = 365L * 24 * 60 * 60 * 1000

/** Loads the AniList client id and the trackers the gateway keeps. */
internal suspend fun trackingReload(
    gateway: Gateway,
    clientId: MutableState<String?>,
    connected: MutableState<List<WTracker>?>,
    onError: (String) -> Unit,
) {
    try {
        clientId.value = gateway.anilistClientId()
        connected.value = gateway.trackers()
    } catch (e: Throwable) {
        onError(e.message ?: "")
    }
}

/**
 * Checks a pasted AniList token with AniList itself; only a token that names a viewer is kept by
 * the gateway, so a refused one leaves the account disconnected.
 */
internal suspend fun connectAniList(
    gateway: Gateway,
    token: String,
    clientId: MutableState<String?>,
    connected: MutableState<List<WTracker>?>,
    onError: (String) -> Unit,
) {
    try {
        val name = AniList.viewerName(token)
        if (name.isEmpty()) {
            onError("AniList did not accept this token")
            return
        }
        gateway.saveTracker(WTracker(AniList.ID, name, nowMillis() + ANILIST_TOKEN_MS, token))
        trackingReload(gateway, clientId, connected, onError)
    } catch (e: Throwable) {
        onError(e.message ?: "")
    }
}
