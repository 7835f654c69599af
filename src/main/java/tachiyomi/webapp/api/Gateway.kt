/*
 * Wraps the gateway's HTTP API in one suspend method per endpoint. Every call goes through send,
 * which attaches the bearer token when one is kept and throws on any status that is neither a
 * success nor 304. get and post then decode the JSON body into the requested type. The token lives
 * in the token field and under TOKEN_KEY in persisted storage: the constructor reads it from there
 * by default, login writes both and logout clears both. snapshot is the method that sends
 * If-None-Match and checks for 304.
 */
package tachiyomi.webapp.api

import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tachiyomi.webapp.persistGet
import tachiyomi.webapp.persistRemove
import tachiyomi.webapp.persistSet
import tachiyomi.webapp.platformHttpClient
import tachiyomi.webapp.urlEncode

/**
 * HTTP client of the gateway at [endpoint]. Every call but [login] sends the kept token; a reply
 * that is not a success throws with the gateway's error message.
 */
class Gateway(val endpoint: String, token: String? = persistGet(TOKEN_KEY)) {
    /**
     * Changed only by login and logout, so outside code can read it but not replace it.
     */
    var token: String? = token
        private set

    /**
     * ignoreUnknownKeys lets replies carry fields these models lack; encodeDefaults sends
     * default-valued fields such as status = 0 instead of omitting them.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val http = platformHttpClient { install(ContentNegotiation) { json(json) } }

    private suspend fun send(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse {
        // Paths start with '/', so they are appended to endpoint as they are.
        val resp = http.request(endpoint + path) {
            this.method = method
            // Added whenever a token is kept; with none, the request goes out without an
            // Authorization header.
            token?.let { bearerAuth(it) }
            // The caller's block runs last, so it can add a body, a content type or extra headers
            // on top of the method and token.
            block()
        }
        // 304 is let through so snapshot can recognise an unchanged backup; every other non-2xx
        // status throws here.
        if (!resp.status.isSuccess() && resp.status != HttpStatusCode.NotModified) {
            val text = resp.bodyAsText()
            // Reads the error field of a JSON object; a body that is not JSON, not an object, or
            // whose error is not a primitive yields null through runCatching.
            val message = runCatching { json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.content }
                .getOrNull()
            // error() throws IllegalStateException; a 502 with an HTML body, for example, becomes
            // "Gateway error 502".
            error(message ?: "Gateway error ${resp.status.value}")
        }
        return resp
    }

    private suspend inline fun <reified T> get(path: String): T = send(HttpMethod.Get, path).body()

    /**
     * The method defaults to POST; savePreferences passes PUT to reuse the same JSON body
     * handling.
     */
    private suspend inline fun <reified B, reified T> post(path: String, body: B, method: HttpMethod = HttpMethod.Post): T =
        send(method, path) { contentType(ContentType.Application.Json); setBody(body) }.body()

    /**
     * The id is URL-encoded so it stays a single path segment even when it holds characters such
     * as '/'.
     */
    private fun src(sourceId: String) = "/api/sources/${urlEncode(sourceId)}"

    /** Signs in; the token is kept for later calls and for the next start. */
    suspend fun login(email: String, password: String): AuthResult {
        val result: AuthResult = post("/api/auth/login", AuthBody(email, password))
        // Set in memory before persisting, so calls made right after login carry the new token.
        token = result.token
        persistSet(TOKEN_KEY, result.token)
        return result
    }

    /** Forgets the kept token. */
    fun logout() {
        token = null
        persistRemove(TOKEN_KEY)
    }

    suspend fun sources(): List<WSource> = get("/api/sources")

    suspend fun popular(sourceId: String, page: Int): WMangasPage = get("${src(sourceId)}/popular?page=$page")

    suspend fun latest(sourceId: String, page: Int): WMangasPage = get("${src(sourceId)}/latest?page=$page")

    suspend fun search(sourceId: String, page: Int, query: String, filters: List<WFilter> = emptyList()): WMangasPage =
        post("${src(sourceId)}/search", SearchBody(page, query, filters))

    suspend fun filters(sourceId: String): List<WFilter> = get("${src(sourceId)}/filters")

    suspend fun details(sourceId: String, manga: WManga): WManga = post("${src(sourceId)}/details", manga)

    suspend fun chapters(sourceId: String, manga: WManga): List<WChapter> = post("${src(sourceId)}/chapters", manga)

    suspend fun episodes(sourceId: String, anime: WManga): List<WEpisode> = post("${src(sourceId)}/episodes", anime)

    suspend fun pages(sourceId: String, chapter: WChapter): List<WPage> = post("${src(sourceId)}/pages", chapter)

    suspend fun videos(sourceId: String, episode: WEpisode): List<WVideo> = post("${src(sourceId)}/videos", episode)

    suspend fun preferences(sourceId: String): List<WPref> = get("${src(sourceId)}/preferences")

    suspend fun savePreferences(sourceId: String, prefs: List<WPref>): List<WPref> =
        post("${src(sourceId)}/preferences", prefs, HttpMethod.Put)

    suspend fun library(): List<WFavorite> = get("/api/library")

    suspend fun addFavorite(favorite: WFavorite) {
        post<WFavorite, Unit>("/api/library", favorite)
    }

    suspend fun removeFavorite(sourceId: String, url: String) {
        // Both query values are URL-encoded, so an entry URL containing '&' or '?' does not split
        // the query.
        send(HttpMethod.Delete, "/api/library?sourceId=${urlEncode(sourceId)}&url=${urlEncode(url)}")
    }

    suspend fun setSeen(sourceId: String, url: String, count: Long) {
        post<WSeenBody, Unit>("/api/library/seen", WSeenBody(sourceId, url, count))
    }

    suspend fun history(): List<WHistory> = get("/api/history")

    suspend fun recordHistory(history: WHistory) {
        post<WHistory, Unit>("/api/history", history)
    }

    suspend fun updates(): List<WUpdate> = get("/api/updates")

    /** Asks the gateway to look for new chapters and episodes of every library entry. */
    suspend fun checkUpdates(): List<WUpdateCheck> = send(HttpMethod.Post, "/api/updates/check").body()

    suspend fun episodeProgress(sourceId: String, animeUrl: String): List<WEpisodeProgress> =
        get("/api/progress?sourceId=${urlEncode(sourceId)}&animeUrl=${urlEncode(animeUrl)}")

    suspend fun extensions(): List<WExtension> = get("/api/extensions")

    suspend fun installExtension(pkg: String) {
        send(HttpMethod.Post, "/api/extensions/${urlEncode(pkg)}/install")
    }

    suspend fun uninstallExtension(pkg: String) {
        send(HttpMethod.Delete, "/api/extensions/${urlEncode(pkg)}")
    }

    suspend fun addRepo(url: String) {
        post<WRepoBody, Unit>("/api/repos", WRepoBody(url))
    }

    suspend fun trackers(): List<WTracker> = get("/api/trackers")

    suspend fun saveTracker(tracker: WTracker) {
        post<WTracker, Unit>("/api/trackers", tracker)
    }

    suspend fun deleteTracker(tracker: String) {
        send(HttpMethod.Delete, "/api/trackers/${urlEncode(tracker)}")
    }

    /** The AniList client id that the gateway is registered under. */
    suspend fun anilistClientId(): String =
        json.decodeFromString(send(HttpMethod.Get, "/api/trackers/anilist/client-id").bodyAsText())

    suspend fun tracks(sourceId: String, url: String): List<WTrack> =
        get("/api/tracks?sourceId=${urlEncode(sourceId)}&url=${urlEncode(url)}")

    suspend fun bindTrack(track: WTrack) {
        post<WTrack, Unit>("/api/tracks", track)
    }

    /** The gzipped backup, or null when it still has the given etag. */
    suspend fun snapshot(etag: String?): SyncSnapshot? {
        // If-None-Match is sent only when an etag is known; with a null etag the header is left
        // out.
        val resp = send(HttpMethod.Get, "/api/sync/backup") { etag?.let { header(HttpHeaders.IfNoneMatch, it) } }
        if (resp.status == HttpStatusCode.NotModified) return null
        // The ETag header may be absent, which leaves the snapshot's etag null.
        return SyncSnapshot(resp.readRawBytes(), resp.headers[HttpHeaders.ETag])
    }

    companion object {
        /**
         * Storage key shared by the constructor default, login and logout.
         */
        const val TOKEN_KEY = "token"
    }
}
