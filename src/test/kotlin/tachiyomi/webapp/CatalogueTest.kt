/*
 * Exercises the catalogue's screen models (browse, global search, entry details, library) and the
 * read and play actions, against the gateway the companion's lazy booted builds. That gateway
 * signs in, binds WebServices and loads both source managers once per JVM, and AppRootTest uses it
 * too. Screen-model state flows are observed with first and a predicate, and every wait runs under
 * a 20-second timeout. launched gives an action a fresh scope and returns only when everything the
 * action started has finished, so its side effects can be asserted right after.
 */
package tachiyomi.webapp

import androidx.compose.runtime.mutableStateOf
import eu.kanade.tachiyomi.animesource.AnimeCatalogueSource
import eu.kanade.tachiyomi.animesource.model.SEpisode
import eu.kanade.tachiyomi.source.CatalogueSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WFavorite
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.di.WebServices
import tachiyomi.webapp.screenmodel.BrowseSourceScreenModel
import tachiyomi.webapp.screenmodel.EntryDetailsScreenModel
import tachiyomi.webapp.screenmodel.GlobalSearchScreenModel
import tachiyomi.webapp.screenmodel.MangaLibraryScreenModel

/** The catalogue through the screen models and actions the views drive, as WebShell's boot leaves the services. */
class CatalogueTest {
    /**
     * The first access in the JVM performs the whole boot.
     */
    private val gw = booted

    /**
     * withTimeout throws TimeoutCancellationException after 20 seconds, so a flow that never
     * reaches the predicate fails the test instead of hanging it.
     */
    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(20_000) { block() } }

    /** Runs [action] on a scope of its own and waits for what it launched. */
    private fun launched(action: (CoroutineScope) -> Unit) = await {
        // The Job has no parent, so this scope's children are only what action launches.
        val scope = CoroutineScope(Job())
        action(scope)
        // The children are listed after action returns. A job completes only after its own
        // children do, so work those coroutines start is waited for as well.
        scope.coroutineContext.job.children.toList().joinAll()
    }

    /**
     * Sources are fetched on every call. first throws NoSuchElementException when no source has
     * the id.
     */
    private fun source(id: String): WSource = await { gw.sources() }.first { it.id == id }

    @Test
    fun `both source managers load, browsing gives popular, text and filtered search, unknown source errs`() {
        assertEquals(listOf("Paper Lantern", "Inkwell Comics", "Reelhouse"), WebServices.sourceManager.getCatalogueSources().map { it.name })
        assertEquals(listOf(2001L), WebServices.animeSourceManager.getCatalogueSources().map { it.id })
        assertEquals("en", WebServices.animeSourceManager.get(2001)?.lang)

        val sm = BrowseSourceScreenModel("1001", gw)
        // Waiting for non-empty filters as well as loading done means the first popular page and
        // its filter list have both arrived.
        val popular = await { sm.state.first { !it.loading && it.filters.isNotEmpty() } }
        // The model's list must equal the gateway's page 1 fetched directly.
        assertEquals(await { gw.popular("1001", 1) }.entries, popular.mangas)

        sm.search("cranes")
        assertEquals(listOf("Paper Cranes at Dawn"), await { sm.state.first { !it.loading } }.mangas.map { it.title })

        // Genre "Fantasy" with no text: the filters alone make it a search.
        val genre = popular.filters.first { it.name == "Genre" }
        // Only the Genre filter is copied, with select set to the index of "Fantasy" in its
        // values. Every other filter is passed back unchanged.
        sm.search("", popular.filters.map { if (it == genre) it.copy(select = genre.values.indexOf("Fantasy")) else it })
        val filtered = await { sm.state.first { !it.loading } }
        assertTrue(filtered.mangas.isNotEmpty())
        assertTrue(filtered.mangas.all { "Fantasy" in it.genre.orEmpty() }, filtered.mangas.toString())
        // A new query keeps the filters last applied.
        sm.search("lantern")
        assertEquals(listOf("Lantern Road"), await { sm.state.first { !it.loading } }.mangas.map { it.title })
        // Of two searches back to back, only the later one lands and ends the loading.
        sm.search("a")
        sm.search("iron")
        assertEquals(listOf("The Iron Orchard"), await { sm.state.first { !it.loading } }.mangas.map { it.title })

        val unknown = BrowseSourceScreenModel("9999", gw)
        // An unknown source ends loading with an error in the state rather than throwing.
        assertEquals("Source 9999 not installed", await { unknown.state.first { !it.loading } }.error)

        // The latest listings put the entry with the newest chapter or episode first.
        val manga = WebServices.sourceManager.get(1002) as CatalogueSource
        // The order is checked through the source manager's own source object, not the screen
        // model.
        assertEquals(listOf("Ember Station", "Quiet Harbor", "Clockwork Fox"), await { manga.getLatestUpdates(1) }.mangas.map { it.title })
        val anime = WebServices.animeSourceManager.get(2001) as AnimeCatalogueSource
        assertEquals("Starfall Courier Season 2", await { anime.getLatestUpdates(1) }.animes.first().title)
    }

    @Test
    fun `global search groups at most six a source, a new query replaces a running one, a blank query is ignored`() {
        // Built without a gateway, so it works through the services booted bound.
        val sm = GlobalSearchScreenModel()
        // The query still running when the next one comes adds nothing to it.
        sm.search("hollow")
        sm.search("a")
        // Matching on query "a" skips any state still holding the cancelled "hollow" search.
        val done = await { sm.state.first { it.query == "a" && !it.searching } }
        // Builds a map from source id to the titles of that source's results.
        val bySource = done.results.groupBy({ it.first }, { it.second.title })
        assertEquals(setOf(1001L, 1002L, 2001L), bySource.keys)
        // Every title contains "a" in any case, so all results belong to the later query.
        assertTrue(bySource.values.all { it.all { t -> "a" in t.lowercase() } }, bySource.toString())
        // Paper Lantern's page holds seven matches; six of them show.
        assertEquals(6, bySource.getValue(1001L).size)
        // Whitespace only, which counts as blank.
        sm.search("   ")
        // The model's scope runs on Main: once Main has run this, a search would have reset the state.
        await { withContext(Dispatchers.Main) {} }
        // The whole state is compared, so any change to query, results or searching fails here.
        assertEquals(done, sm.state.value)
    }

    @Test
    fun `an entry shows details and chapters, joins and leaves the library with its seen count, keeps what loaded on failure`() {
        // A client of its own, which this test signs out at the end.
        val own = await { TestGateway.signedIn(TestGateway.shared) }
        val src = source("1002")
        val entry = WManga("/comics/clockwork-fox", "Clockwork Fox")
        val sm = EntryDetailsScreenModel(own, src, entry, isAnime = false)
        val loaded = await { sm.state.first { !it.loading } }
        assertEquals("Clockwork Fox", loaded.details?.title)
        // details and domainManga must both be filled after one load.
        assertEquals("Clockwork Fox", loaded.domainManga?.title)
        assertTrue(loaded.chapters.isNotEmpty())
        assertFalse(loaded.inLibrary)

        // The favorite is added through the gateway directly. refresh then makes the model re-read
        // whether the entry is in the library.
        await { own.addFavorite(WFavorite(src.id, entry.url, "Clockwork Fox", kind = src.kind)) }
        sm.refresh()
        assertTrue(await { sm.state.first { !it.loading && it.inLibrary } }.inLibrary)
        // In the library the seen count follows the list.
        assertEquals(loaded.chapters.size.toLong(), await { own.library() }.first { it.url == entry.url }.seenCount)

        // The library lists it with its source's language.
        val library = MangaLibraryScreenModel()
        val items = await { library.state.first { !it.loading } }.items
        assertEquals("en", items.first { it.libraryManga.manga.url == entry.url }.sourceLanguage)
        // Removed again, so the shared server's library ends without this entry.
        await { own.removeFavorite(src.id, entry.url) }

        // After logout, the refresh fails with "Not signed in".
        own.logout()
        sm.refresh()
        val failed = await { sm.state.first { !it.loading && it.error != null } }
        assertEquals("Not signed in", failed.error)
        // A failed refresh keeps the chapters and details from the last successful load.
        assertEquals(loaded.chapters, failed.chapters)
        assertEquals(loaded.details, failed.details)
    }

    @Test
    fun `reading a chapter opens it and records the read under WHistory's fields`() {
        val src = source("1001")
        val entry = WManga("/manga/night-bakery", "Night Bakery")
        val details = await { gw.details(src.id, entry) }
        val chapter = await { gw.chapters(src.id, entry) }.first()
        val reading = mutableStateOf<WChapter?>(null)
        // launched returns only once everything the action started has finished, so the history
        // write is complete before it is queried.
        launched { ChapterReadAction(chapter, it, reading, gw, src, entry, details)() }
        assertEquals(chapter, reading.value)
        val h = await { gw.history() }.first { it.url == entry.url }
        // The five fields go into one list each, so a mismatch shows them all in one message.
        assertEquals(listOf(src.id, details.title, details.thumbnailUrl, "manga", chapter.name), listOf(h.sourceId, h.title, h.thumbnailUrl, h.kind, h.itemName))
    }

    @Test
    fun `an episode without a video reports it and stops resolving, videos keep their headers, watch times read h-mm-ss or m-ss`() {
        val src = source("2001")
        val entry = WManga("/anime/tin-gardeners", "Tin Gardeners")
        val resolving = mutableStateOf(false)
        val errors = mutableListOf<Throwable>()
        // Episode 3 has no video. onError receives the Throwable, and the last argument starts as
        // an empty map.
        launched { playEpisode(it, resolving, gw, src, entry, entry, WEpisode("/anime/tin-gardeners/3", "Episode 3"), { e -> errors += e }, mutableStateOf(emptyMap())) }
        assertEquals(listOf("No video for Episode 3"), errors.map { it.message })
        // resolving goes back to false even when resolution fails.
        assertFalse(resolving.value)

        // A video keeps the request headers its host needs.
        val anime = WebServices.animeSourceManager.get(2001) as AnimeCatalogueSource
        val videos = await { anime.getVideoList(SEpisode.create().apply { url = "/anime/starfall-courier/2" }) }
        // The 1080 video carries its Referer header with it.
        assertEquals(listOf("Referer" to "https://video.anibookshelf.test/"), videos.first { it.resolution == 1080 }.headers)

        // 0 gives "0:00", 612 seconds (10 min 12 s) gives "10:12", and 3725 seconds (1 h 2 min 5
        // s) gives "1:02:05". An hours field appears only from one hour up, and minutes are
        // zero-padded only after it.
        assertEquals(listOf("0:00", "10:12", "1:02:05"), listOf(0L, 612L, 3725L).map(::formatWatchTime))
    }

    companion object {
        /** A signed-in client of the shared stand-in, with the services bound and both source managers loaded. */
        val booted: Gateway by lazy {
            runBlocking {
                TestGateway.signedIn(TestGateway.shared).also {
                    // WebServices is bound to this client before either source manager is loaded.
                    WebServices.init(it)
                    WebServices.sourceManager.load()
                    WebServices.animeSourceManager.load()
                }
            }
        }
    }
}
