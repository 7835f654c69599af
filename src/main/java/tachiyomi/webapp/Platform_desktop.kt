/*
 * Provides the desktop side of the platform hooks the web shell calls, using the JVM, AWT Desktop
 * and a Ktor CIO client. Persistent settings live in a properties file in the user's home
 * directory. Each read or write reloads that file, so no state is cached between calls. Failures
 * to open links or write settings are swallowed.
 */
package tachiyomi.webapp

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import java.awt.Desktop
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.util.Properties

fun gatewayBaseUrl(): String =
    System.getProperty("anibookshelf.server")?.trimEnd('/')
        ?: "https://gateway.example"

fun platformHttpClient(config: HttpClientConfig<*>.() -> Unit): HttpClient =
    HttpClient(CIO, config)

/**
 * Form encoding turns spaces into "+", so these are rewritten as "%20": "a b" becomes "a%20b". A
 * literal "+" is already "%2B" and stays.
 */
fun urlEncode(value: String): String =
    URLEncoder.encode(value, "UTF-8").replace("+", "%20")

fun setFullscreen(on: Boolean) {
    // No-op on desktop.
}

/**
 * Falls back to "en" when the default locale has no language.
 */
fun deviceLanguage(): String =
    java.util.Locale.getDefault().language.ifBlank { "en" }

// Desktop playback: hand the URL to the system browser; failures are only printed.
fun playVideo(url: String, progressCtxJson: String) {
    try {
        Desktop.getDesktop().browse(URI(url))
    } catch (e: Throwable) {
        println("Cannot open video $url: ${e.message}")
    }
}

private val storeFile = File(System.getProperty("user.home"), ".anibookshelf.properties")

private fun loadProps(): Properties = Properties().also { p ->
    if (storeFile.exists()) storeFile.inputStream().use { p.load(it) }
}

fun persistGet(key: String): String? = loadProps().getProperty(key)

/**
 * Reloads every stored key, changes one and rewrites the whole file; write errors are ignored.
 */
fun persistSet(key: String, value: String) {
    val p = loadProps().apply { setProperty(key, value) }
    runCatching { storeFile.outputStream().use { p.store(it, "anibookshelf") } }
}

fun persistRemove(key: String) {
    val p = loadProps().apply { remove(key) }
    runCatching { storeFile.outputStream().use { p.store(it, "anibookshelf") } }
}

fun openUrl(url: String) {
    runCatching { Desktop.getDesktop().browse(URI(url)) }
}

/**
 * Desktop keeps no OAuth token, so this always returns null.
 */
fun readOAuthToken(): Pair<String, Long>? = null

fun nowMillis(): Long = System.currentTimeMillis()
