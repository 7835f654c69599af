package tachiyomi.webapp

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
    private fun ImageComposeScene.texts(): List<Pair<SemanticsNode, String>> =
        semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { n to it.text } }

    /** Renders until a node shows text starting with [text]. */
    private fun ImageComposeScene.await(text: String): SemanticsNode {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            render()
            texts().firstOrNull { it.second.startsWith(text) }?.let { return it.first }
            check(System.currentTimeMillis() < end) { "No \"$text\" among ${texts().map { it.second }}" }
            Thread.sleep(50)
        }
    }

    private fun ImageComposeScene.type(label: String, value: String) =
        await(label).config[SemanticsActions.SetText].action!!(AnnotatedString(value))

    private fun ImageComposeScene.click(text: String) = await(text).config[SemanticsActions.OnClick].action!!()

    @Test
    fun `the root signs in on its first screen, shows a refused password, then boots into the tabs`() {
        val stub = TestGateway.shared
        val account = stub.accounts.first()
        System.setProperty("anibookshelf.server", stub.baseUrl)
        persistRemove(Gateway.TOKEN_KEY)
        val scene = ImageComposeScene(1200, 780, content = ComposableSingletonsMain.appContent)
        try {
            scene.type("Email", account.email)
            scene.type("Password", "not-it")
            scene.click("Sign in")
            scene.await("Wrong email or password")
            scene.type("Password", account.password)
            scene.click("Sign in")
            // Boot done: the replica's summary line above the Library tab's list.
            scene.await("local replica restored")
            scene.await("Browse")
        } finally {
            scene.close()
            persistRemove(Gateway.TOKEN_KEY)
        }
    }

    @Test
    fun `a chapter whose pages cannot be listed reports it and closes the reader`() {
        val gw = CatalogueTest.booted
        val source = runBlocking { gw.sources() }.first()
        val errors = mutableListOf<String>()
        var closed = false
        val scene = ImageComposeScene(800, 600) {
            ChapterReaderView(gw, source, WChapter("/nowhere/1", "Ghost"), { closed = true }, { errors += it })
        }
        try {
            val end = System.currentTimeMillis() + 20_000
            while (!closed && System.currentTimeMillis() < end) {
                scene.render()
                Thread.sleep(50)
            }
            assertEquals(listOf("No chapter /nowhere/1"), errors)
        } finally {
            scene.close()
        }
    }

    @Test
    fun `an anime entry shows partial watch time and a click plays the best video and records it`() {
        val gw = CatalogueTest.booted
        val source = runBlocking { gw.sources() }.first { it.kind == "anime" }
        val entry = WManga("/anime/starfall-courier", "Starfall Courier")
        val errors = mutableListOf<String>()
        val out = ByteArrayOutputStream()
        val stdout = System.out
        val scene = ImageComposeScene(1200, 780) { EntryDetailView(gw, source, entry, {}, { errors += it }) }
        try {
            System.setOut(PrintStream(out, true))
            scene.click("10:12/24:00")
            val end = System.currentTimeMillis() + 20_000
            while ("Cannot open video" !in out.toString() && System.currentTimeMillis() < end) {
                scene.render()
                Thread.sleep(50)
            }
        } finally {
            System.setOut(stdout)
            scene.close()
        }
        // Headless, the player's own failure path names the URL it was given: the 1080p one.
        assertTrue("Cannot open video https://video.anibookshelf.test/starfall/2-1080.mp4" in out.toString(), out.toString())
        assertEquals(emptyList<String>(), errors)
        assertEquals("Episode 2: Return Address", runBlocking { gw.history() }.first { it.url == entry.url }.itemName)
    }
}
