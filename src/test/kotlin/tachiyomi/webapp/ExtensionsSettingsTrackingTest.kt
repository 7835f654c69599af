/*
 * Tests extensions, source preferences and AniList tracking. Each test starts its own signed-in
 * gateway inside runBlocking. changeExtensions is given the gateway, a gateway action, and both
 * source managers; it returns the extension list, and the managers reflect the change once it
 * returns. Source preferences flow from SourceClickAction into state that saveSourcePrefs sends
 * and then replaces with what the gateway kept. The AniList helpers report failures through an
 * onError callback rather than throwing, and tracking results are checked both in the gateway and
 * in the shared server's AniList lists.
 */
package tachiyomi.webapp

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import tachiyomi.webapp.api.AniList
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WTracker
import tachiyomi.webapp.data.GatewayAnimeSourceManager
import tachiyomi.webapp.data.GatewaySourceManager
import tachiyomi.webapp.screenmodel.EntryDetailsScreenModel

/** Extensions, source settings and AniList tracking against the stand-ins. */
class ExtensionsSettingsTrackingTest {
    /**
     * The package name used for the install and uninstall below.
     */
    private val moonlit = "anibookshelf.ext.fr.moonlit"

    @Test
    fun `installing an extension brings its sources, uninstalling takes them, and repositories add extensions`() = runBlocking {
        val gw = TestGateway.signedIn()
        val manga = GatewaySourceManager(gw)
        val anime = GatewayAnimeSourceManager(gw)
        // The lambda runs with the gateway as its receiver. Installing adds source 1003 to the
        // manga manager, while 2001 stays present in the anime manager.
        val installed = changeExtensions(gw, { installExtension(moonlit) }, manga, anime)
        assertTrue(installed.single { it.pkg == moonlit }.installed && manga.get(1003L) != null && anime.get(2001L) != null)
        // Once the uninstall returns, the manager no longer finds 1003.
        changeExtensions(gw, { uninstallExtension(moonlit) }, manga, anime)
        assertEquals(null, manga.get(1003L))
        val extra = "https://repo.anibookshelf.test/extra/index.min.json"
        assertTrue(changeExtensions(gw, { addRepo(extra) }, manga, anime).any { it.repoUrl == extra })
        val nowhere = "https://nowhere.anibookshelf.test/index.min.json"
        for ((bad, message) in listOf(" " to "Repository URL is blank", nowhere to "No extension repository at $nowhere")) {
            // assertThrows takes a plain lambda, so the suspend call needs its own runBlocking
            // inside it.
            val e = assertThrows<IllegalStateException> { runBlocking { changeExtensions(gw, { addRepo(bad) }, manga, anime) } }
            assertEquals(message, e.message)
        }
    }

    @Test
    fun `source settings load a source's preferences, save what the gateway stored, and show its error`() = runBlocking {
        val gw = TestGateway.signedIn()
        val src = gw.sources().single { it.id == "1001" }
        val selected = mutableStateOf<WSource?>(null)
        val loading = mutableStateOf(false)
        val prefs = mutableStateOf<List<WPref>?>(null)
        val status = mutableStateOf<String?>(null)
        // coroutineScope returns only after everything the action launched on this scope has
        // finished.
        coroutineScope { SourceClickAction(src, this, selected, loading, gw, prefs, status)() }
        assertEquals(src, selected.value)
        // loading is back to false once the preferences are in.
        assertFalse(loading.value)
        // The gateway drops the unknown key: the editor shows what it stored, not what was sent.
        prefs.value = prefs.value!!.map { if (it.type == "switch") it.copy(value = "true") else it } + WPref("unknown")
        saveSourcePrefs(status, gw, src, prefs)
        assertEquals("Saved", status.value)
        // The editor now holds exactly what the gateway reports for the source.
        assertEquals(gw.preferences(src.id), prefs.value)
        assertTrue(prefs.value!!.any { it.type == "switch" && it.value == "true" })
        // An unknown source id leaves its error text in status rather than throwing.
        saveSourcePrefs(status, gw, src.copy(id = "nope"), prefs)
        assertEquals("No source nope", status.value)
    }

    @Test
    fun `AniList connects with a token it accepts, refuses others, and disconnects`() = runBlocking {
        val gw = TestGateway.signedIn()
        val clientId = mutableStateOf<String?>(null)
        val connected = mutableStateOf<List<WTracker>?>(null)
        val errors = mutableListOf<String>()
        connectAniList(gw, "not-a-token", clientId, connected, errors::add)
        // The reload fills in the client id and an empty connection list, even though the connect
        // above failed.
        trackingReload(gw, clientId, connected, errors::add)
        assertEquals(listOf("AniList did not accept this token"), errors)
        assertEquals(emptyList<WTracker>(), connected.value)
        assertEquals("24680", clientId.value)
        connectAniList(gw, "al-token-ada", clientId, connected, errors::add)
        // Only AniList is checked in the connected list, and its username must come from the
        // accepted token.
        assertEquals("AdaReads", connected.value!!.single { it.tracker == AniList.ID }.username)
        deleteAnilistTracker(gw, clientId, connected, errors::add)
        assertEquals(emptyList<WTracker>(), connected.value)
    }

    @Test
    fun `an entry binds an AniList search result and saves its progress`() = runBlocking {
        val gw = TestGateway.signedIn()
        gw.saveTracker(WTracker(AniList.ID, "AdaReads", Long.MAX_VALUE, "al-token-ada"))
        val source = gw.sources().single { it.id == "2001" }
        val entry = WManga("/anime/starfall-courier", "Starfall Courier")
        // The first AniList search hit for the entry's title, searched as anime.
        val media = AniList.search("al-token-ada", entry.title, anime = true).first()
        bindAniList(gw, source, entry, media)
        val sm = EntryDetailsScreenModel(gw, source, entry, isAnime = true)
        // The test takes the first state with loading done and disposes the model after reading
        // it.
        val state = sm.state.first { !it.loading }
        sm.onDispose()
        assertEquals("al-token-ada", state.anilistToken)
        val track = state.trackInfo!!
        assertEquals(media.id, track.remoteId)
        // The progress saved is the entry's episode count.
        saveAniListProgress(gw, state.anilistToken!!, track, "CURRENT", state.episodes.size)
        val kept = gw.tracks(source.id, entry.url).single()
        assertEquals("CURRENT" to state.episodes.size.toLong(), kept.status to kept.lastProgress)
        // getValue throws if the token has no list or the list has no entry for this media.
        val onAniList = TestGateway.shared.anilist.lists.getValue("al-token-ada").getValue(media.id)
        assertEquals("CURRENT" to state.episodes.size, onAniList.status to onAniList.progress)
    }
}
