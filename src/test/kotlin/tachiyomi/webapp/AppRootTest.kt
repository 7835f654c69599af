/*
 * Drives the app's composed UI off-screen in an ImageComposeScene, the way a user would: a node is
 * found by the merged semantics text it shows and its SetText or OnClick action is fired, and
 * render() is called in a polling loop until an expected text or condition appears, for up to 20
 * seconds. The tests cover the root's sign-in screen, the chapter reader's page order and its
 * report-and-close path, anime playback whose headless result is read from captured System.out,
 * and the updates view. Each test closes its scene in a finally block. The reader and entry tests
 * reuse CatalogueTest.booted.
 */
package tachiyomi.webapp

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WManga
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The window's content composed off-screen, driven through its semantics as a user would. */
class AppRootTest {
    /**
     * Pairs each Text entry of every merged node, across all semantics owners, with its node. A
     * node with several Text entries yields one pair per entry, and one with no Text yields none
     * because of orEmpty.
     */
    private fun ImageComposeScene.texts(): List<Pair<SemanticsNode, String>> =
        semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { n to it.text } }

    /** Renders until a node shows text starting with [text]. */
    private fun ImageComposeScene.await(text: String): SemanticsNode {
        // The deadline is fixed once per call. Each pass renders a frame before looking, so
        // content that loads asynchronously can recompose between checks.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            render()
            // This is a prefix match, so "Chapter 2 ·" finds a row whose text goes on after the
            // dot. When several nodes match, the first in semantics order wins.
            texts().firstOrNull { it.second.startsWith(text) }?.let { return it.first }
            // On timeout this throws IllegalStateException listing every text on screen, which
            // shows which screen was reached instead.
            check(System.currentTimeMillis() < end) { "No \"$text\" among ${texts().map { it.second }}" }
            Thread.sleep(50)
        }
    }

    /**
     * Indexing config fails when the matched node carries no SetText action, so the label text
     * must merge into the editable node itself.
     */
    private fun ImageComposeScene.type(label: String, value: String) =
        await(label).config[SemanticsActions.SetText].action!!(AnnotatedString(value))

    /**
     * The same holds for clicks: the text must sit on a node that has OnClick after merging.
     */
    private fun ImageComposeScene.click(text: String) = await(text).config[SemanticsActions.OnClick].action!!()

    /**
     * Unlike await, this returns silently on timeout, so the caller's next assertion reports the
     * failure.
     */
    private fun ImageComposeScene.renderUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // done is checked before each frame, so a condition that is already true renders nothing.
        while (!done() && System.currentTimeMillis() < end) {
            render()
            Thread.sleep(50)
        }
    }

    @Test
    fun `the root signs in on its first screen, shows a refused password, then boots into the tabs`() {
        val stub = TestGateway.shared
        val account = stub.accounts.first()
        // Set before the scene is built, so the composed content is created with the test server's
        // address in place.
        System.setProperty("anibookshelf.server", stub.baseUrl)
        // With no kept token the root opens on its sign-in screen. The token is removed again in
        // finally, so later tests do not start signed in.
        persistRemove(Gateway.TOKEN_KEY)
        val scene = ImageComposeScene(1200, 780, content = MainContent.appContent)
        try {
            scene.type("Email", account.email)
            // A wrong password comes first. The error must show, and the form must stay usable for
            // the second attempt.
            scene.type("Password", "not-it")
            scene.click("Sign in")
            scene.await("Wrong email or password")
            scene.type("Password", account.password)
            scene.click("Sign in")
            // Boot done: the replica's summary line above the Library tab's list.
            scene.await("local replica restored")
            scene.await("Browse")
        } finally {
            // Closing in finally frees the scene even when an await times out.
            scene.close()
            persistRemove(Gateway.TOKEN_KEY)
        }
    }

    @Test
    fun `the reader shows a chapter's pages in order, and one with no pages or none to list reports it and closes`() {
        val gw = CatalogueTest.booted
        val source = runBlocking { gw.sources() }.first { it.id == "1001" }
        // Held in state, so assigning a new chapter recomposes the reader with it.
        val chapter = mutableStateOf(WChapter("/manga/lantern-road/3", "Chapter 3: Oil and Ash"))
        val errors = mutableListOf<String>()
        // Counts onClose calls. Each failing chapter below must close the reader exactly once.
        var closed = 0
        // Narrow and tall, so every page is laid out at once.
        val scene = ImageComposeScene(100, 1000) { ChapterReaderView(gw, source, chapter.value, { closed++ }, { errors += it }) }
        // Sorting by each node's top bound gives the on-screen order of the page descriptions
        // rather than their order in the semantics tree.
        val pages = { scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }.sortedBy { it.boundsInRoot.top }
            .flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
        val inOrder = (1..4).map { "Page $it" }
        try {
            // Waiting first and asserting after means a timeout still fails with the actual list
            // in the assertion message.
            scene.renderUntil { pages() == inOrder }
            assertEquals(inOrder, pages())
            // A chapter that has no pages: the reader reports it and closes, so closed goes from 0
            // to 1.
            chapter.value = WChapter("/manga/glass-tide/3", "Chapter 3")
            scene.renderUntil { closed == 1 }
            // A path with no chapter behind it: closed goes from 1 to 2.
            chapter.value = WChapter("/nowhere/1", "Ghost")
            scene.renderUntil { closed == 2 }
        } finally {
            scene.close()
        }
        // The errors arrive in the same order as the two chapter changes.
        assertEquals(listOf("Chapter 3 has no pages", "No chapter /nowhere/1"), errors)
    }

    @Test
    fun `an anime entry shows partial watch time and a click plays the best video and records it`() {
        val gw = CatalogueTest.booted
        val source = runBlocking { gw.sources() }.first { it.kind == "anime" }
        val entry = WManga("/anime/starfall-courier", "Starfall Courier")
        val errors = mutableListOf<String>()
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Taken before the click, so the recorded readAt must be at or after it.
        val start = System.currentTimeMillis()
        val scene = ImageComposeScene(1200, 780) { EntryDetailView(gw, source, entry, {}, { errors += it }) }
        try {
            // Autoflush makes each line reach the buffer at once, which the polling check below
            // relies on.
            System.setOut(PrintStream(out, true))
            // The label shows 612 of 1440 seconds watched, in formatWatchTime's m:ss form.
            scene.click("10:12/24:00")
            scene.renderUntil { "Cannot open video" in out.toString() }
        } finally {
            // System.out is restored before the scene closes, even when the wait fails.
            System.setOut(stdout)
            scene.close()
        }
        // Headless, the player's own failure path names the URL it was given: the 1080p one.
        assertTrue("Cannot open video https://video.anibookshelf.test/starfall/2-1080.mp4" in out.toString(), out.toString())
        // The player's failure goes to stdout, not to onError, so no error is reported.
        assertEquals(emptyList<String>(), errors)
        // The play is recorded in history under the entry's url, with the episode's name as
        // itemName.
        val played = runBlocking { gw.history() }.first { it.url == entry.url }
        assertEquals("Episode 2: Return Address", played.itemName)
        assertTrue(played.readAt >= start)
    }

    @Test
    fun `a check shows each entry's new count and lists the new items, and an update opens its entry or names a missing source`() {
        // A gateway of its own, since this test uninstalls an extension partway through.
        val gw = runBlocking { TestGateway.signedIn() }
        val errors = mutableListOf<String>()
        val scene = ImageComposeScene(1200, 780) { UpdatesView(gw) { errors += it } }
        try {
            scene.click("Check for updates")
            scene.await("The Iron Orchard: 1 new")
            // Clicking an update opens its entry, whose description then shows.
            scene.click("Chapter 2 ·")
            scene.await("Machines tend an orchard")
            scene.click("Back")
            // After this uninstall, the same click must report the missing source instead of
            // opening the entry.
            runBlocking { gw.uninstallExtension("anibookshelf.ext.en.paperlantern") }
            scene.click("Chapter 2 ·")
            // The error is reported asynchronously, so the test renders until it arrives.
            scene.renderUntil { "Source 1001 not installed" in errors }
        } finally {
            scene.close()
        }
        assertEquals("Source 1001 not installed", errors.last())
    }
}
