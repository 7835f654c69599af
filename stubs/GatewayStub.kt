// Stand-in for the gateway server, the app's only server (not part of the app): a small HTTP server
// on 127.0.0.1 that answers the gateway protocol from in-memory state seeded from
// stubs/gateway-data.json, serves the placeholder page images of stubs/pages/ and, under /anilist,
// the AniList stand-in (AniListStub.kt). README: `mvn -q test-compile exec:exec -Pgateway`.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import eu.kanade.tachiyomi.data.backup.models.Backup
import eu.kanade.tachiyomi.data.backup.models.BackupAnime
import eu.kanade.tachiyomi.data.backup.models.BackupAnimeHistory
import eu.kanade.tachiyomi.data.backup.models.BackupCategory
import eu.kanade.tachiyomi.data.backup.models.BackupChapter
import eu.kanade.tachiyomi.data.backup.models.BackupEpisode
import eu.kanade.tachiyomi.data.backup.models.BackupHistory
import eu.kanade.tachiyomi.data.backup.models.BackupManga
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.protobuf.ProtoBuf
import tachiyomi.webapp.api.AuthResult
import tachiyomi.webapp.api.SearchBody
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WEpisodeProgress
import tachiyomi.webapp.api.WExtension
import tachiyomi.webapp.api.WFavorite
import tachiyomi.webapp.api.WFilter
import tachiyomi.webapp.api.WHistory
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WMangasPage
import tachiyomi.webapp.api.WPage
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WRepoBody
import tachiyomi.webapp.api.WSeenBody
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WTrack
import tachiyomi.webapp.api.WTracker
import tachiyomi.webapp.api.WUpdate
import tachiyomi.webapp.api.WUpdateCheck
import tachiyomi.webapp.api.WUpdateItem
import tachiyomi.webapp.api.WVideo
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.GZIPOutputStream

@Serializable
class Account(val email: String, val password: String, val role: String = "user")

/** The data file's shape; `{base}` in it stands for the stand-in's base URL. */
@Serializable
private class Seed(
    val accounts: List<Account>,
    val sources: List<SeedSource>,
    val repos: List<SeedRepo>,
    val installed: List<String>,
    val categories: List<BackupCategory> = emptyList(),
    val animeCategories: List<BackupCategory> = emptyList(),
    val library: List<SeedFavorite> = emptyList(),
    val history: List<WHistory> = emptyList(),
    val updates: List<WUpdate> = emptyList(),
    val progress: List<WEpisodeProgress> = emptyList(),
    val anilistClientId: String,
    val anilist: AniListData,
)

@Serializable
private class SeedSource(
    val source: WSource,
    val filters: List<WFilter> = emptyList(),
    val preferences: List<WPref> = emptyList(),
    val entries: List<Entry>,
)

/** known: how many chapters/episodes the gateway knew at start (null: all). */
@Serializable
private class Entry(
    val url: String,
    val title: String,
    val author: String? = null,
    val artist: String? = null,
    val description: String? = null,
    val genre: String? = null,
    val status: Int = 0,
    val thumbnailUrl: String? = null,
    val known: Int? = null,
    val seasons: List<String> = emptyList(),
    val seasonNumber: Double = -1.0,
    val chapters: List<Chapter> = emptyList(),
    val episodes: List<Episode> = emptyList(),
) {
    fun genres() = genre.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    fun items() = chapters.map { WUpdateItem(it.url, it.name) } + episodes.map { WUpdateItem(it.url, it.name) }
    fun toWManga(initialized: Boolean = false) =
        WManga(url, title, artist, author, description, genre, status, thumbnailUrl, initialized)
}

@Serializable
private class Chapter(
    val url: String,
    val name: String,
    val chapterNumber: Float,
    val dateUpload: Long = 0,
    val scanlator: String? = null,
    val pages: List<String>,
)

@Serializable
private class Episode(
    val url: String,
    val name: String,
    val episodeNumber: Float,
    val dateUpload: Long = 0,
    val scanlator: String? = null,
    val videos: List<WVideo>,
)

@Serializable
private class SeedRepo(val url: String, val added: Boolean = false, val extensions: List<SeedExtension>)

@Serializable
private class SeedExtension(
    val name: String,
    val pkg: String,
    val lang: String,
    val version: String,
    val nsfw: Boolean = false,
    val sources: List<String>,
)

@Serializable
private class SeedFavorite(
    val sourceId: String,
    val url: String,
    val seenCount: Long = 0,
    val categories: List<Long> = emptyList(),
    val dateAdded: Long = 0,
)

@Serializable
private class Login(val email: String, val password: String)

private class HttpError(val code: Int, message: String) : Exception(message)

private fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json", val etag: String? = null)

private data class LibraryEntry(val favorite: WFavorite, val dateAdded: Long, val categories: List<Long>)

private typealias Key = Pair<String, String>

/**
 * The gateway stand-in. [start] loads the data file and listens; every answer is computed from
 * the in-memory state, which only this server's one dispatcher thread changes.
 */
class GatewayStub(private val data: File = File("stubs/gateway-data.json")) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private var server: HttpServer? = null
    private lateinit var seed: Seed

    lateinit var baseUrl: String
        private set
    lateinit var anilist: AniListStub
        private set
    val accounts: List<Account> get() = seed.accounts

    private val tokens = HashSet<String>()
    private val installed = HashSet<String>()
    private val addedRepos = HashSet<String>()
    private val prefs = HashMap<String, List<WPref>>()
    private val library = LinkedHashMap<Key, LibraryEntry>()
    private val known = HashMap<Key, Int>()
    private val history = ArrayList<WHistory>() // newest first
    private val updates = ArrayList<WUpdate>()
    private val progress = ArrayList<WEpisodeProgress>()
    private val trackers = LinkedHashMap<String, WTracker>()
    private val tracks = ArrayList<WTrack>()

    /** Starts listening on [port] (0: a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        baseUrl = "http://127.0.0.1:${s.address.port}"
        seed = json.decodeFromString(data.readText().replace("{base}", baseUrl))
        anilist = AniListStub(seed.anilist)
        installed += seed.installed
        addedRepos += seed.repos.filter { it.added }.map { it.url }
        seed.sources.forEach { prefs[it.source.id] = it.preferences }
        for (f in seed.library) {
            val (src, e) = find(f.sourceId, f.url) ?: continue
            val fav = WFavorite(f.sourceId, f.url, e.title, e.thumbnailUrl.orEmpty(), src.source.kind, f.seenCount)
            library[f.sourceId to f.url] = LibraryEntry(fav, f.dateAdded, f.categories)
        }
        history += seed.history.sortedByDescending { it.readAt }
        updates += seed.updates
        progress += seed.progress
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val seg = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            val body = ex.requestBody.readBytes().decodeToString()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            when (seg[0]) {
                "pages" -> image(seg.getOrNull(1).orEmpty())
                "anilist" -> anilist.answer(token, body).let { (code, text) -> Reply(code, text.toByteArray()) }
                else -> api(ex, seg, body, token)
            }
        } catch (e: HttpError) {
            errorReply(e.code, e.message)
        } catch (e: SerializationException) {
            errorReply(400, "Bad request body: ${e.message}")
        } catch (e: Exception) {
            errorReply(500, e.toString())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.etag?.let { ex.responseHeaders.add("ETag", it) }
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun errorReply(code: Int, message: String?) =
        Reply(code, json.encodeToString(mapOf("error" to message.orEmpty())).toByteArray())

    private inline fun <reified T> ok(value: T) = Reply(200, json.encodeToString(value).toByteArray())

    private val done get() = Reply(200, "{}".toByteArray())

    private inline fun <reified T> String.parse(): T = json.decodeFromString(this)

    private fun image(name: String): Reply {
        val file = File(data.parentFile, "pages/$name")
        if (!name.matches(Regex("[\\w-]+\\.png")) || !file.isFile) fail(404, "No image $name")
        return Reply(200, file.readBytes(), "image/png")
    }

    private fun api(ex: HttpExchange, seg: List<String>, body: String, token: String?): Reply {
        val method = ex.requestMethod
        val route = "$method ${seg.joinToString("/")}"
        if (route == "POST api/auth/login") return login(body.parse())
        if (token == null || token !in tokens) fail(401, "Not signed in")
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (seg.size == 4 && seg[1] == "sources") return sourceRoute(method, seg[2], seg[3], q["page"], body)
        return when (route) {
            "GET api/sources" -> ok(availableSources().map { it.source })
            "GET api/library" -> ok(library.values.map { it.favorite })
            "POST api/library" -> {
                val f = body.parse<WFavorite>()
                val old = library[f.sourceId to f.url]
                library[f.sourceId to f.url] = LibraryEntry(f, old?.dateAdded ?: now(), old?.categories.orEmpty())
                done
            }
            "DELETE api/library" -> done.also { library.remove(q["sourceId"] to q["url"]) }
            "POST api/library/seen" -> {
                val b = body.parse<WSeenBody>()
                library.computeIfPresent(b.sourceId to b.url) { _, f -> f.copy(favorite = f.favorite.copy(seenCount = b.count)) }
                done
            }
            "GET api/history" -> ok(history)
            "POST api/history" -> {
                val h = body.parse<WHistory>().copy(readAt = now())
                history.removeAll { it.sourceId == h.sourceId && it.url == h.url && it.itemName == h.itemName }
                history.add(0, h)
                done
            }
            "GET api/updates" -> ok(updates.sortedByDescending { it.fetchedAt })
            "POST api/updates/check" -> ok(checkUpdates())
            "GET api/progress" -> ok(progress.filter { it.sourceId == q["sourceId"] && it.animeUrl == q["animeUrl"] })
            "GET api/extensions" -> ok(extensions())
            "POST api/repos" -> {
                val url = body.parse<WRepoBody>().url.trim()
                if (url.isBlank()) fail(400, "Repository URL is blank")
                if (seed.repos.none { it.url == url }) fail(400, "No extension repository at $url")
                addedRepos += url
                done
            }
            "GET api/trackers" -> ok(trackers.values.toList())
            "POST api/trackers" -> body.parse<WTracker>().let { trackers[it.tracker] = it; done }
            "GET api/trackers/anilist/client-id" -> ok(seed.anilistClientId)
            "GET api/tracks" -> ok(tracks.filter { it.sourceId == q["sourceId"] && it.url == q["url"] })
            "POST api/tracks" -> {
                val t = body.parse<WTrack>()
                tracks.removeAll { it.sourceId == t.sourceId && it.url == t.url && it.tracker == t.tracker }
                tracks += t
                done
            }
            "GET api/sync/backup" -> snapshot(ex.requestHeaders.getFirst("If-None-Match"))
            else -> when {
                method == "POST" && seg.size == 4 && seg[1] == "extensions" && seg[3] == "install" -> {
                    if (extensions().none { it.pkg == seg[2] }) fail(404, "No extension ${seg[2]}")
                    installed += seg[2]
                    done
                }
                method == "DELETE" && seg.size == 3 && seg[1] == "extensions" ->
                    if (installed.remove(seg[2])) done else fail(404, "Extension ${seg[2]} is not installed")
                method == "DELETE" && seg.size == 3 && seg[1] == "trackers" -> done.also { trackers.remove(seg[2]) }
                else -> fail(404, "No route $method /${seg.joinToString("/")}")
            }
        }
    }

    private fun login(b: Login): Reply {
        val account = seed.accounts.find { it.email.equals(b.email.trim(), true) && it.password == b.password }
            ?: fail(401, "Wrong email or password")
        val token = UUID.randomUUID().toString()
        tokens += token
        return ok(AuthResult(token, account.email, account.role))
    }

    private fun availableSources(): List<SeedSource> {
        val ids = seed.repos.flatMap { it.extensions }.filter { it.pkg in installed }.flatMap { it.sources }
        return seed.sources.filter { it.source.id in ids }
    }

    private fun extensions() = seed.repos.filter { it.url in addedRepos }.flatMap { r ->
        r.extensions.map { WExtension(it.name, it.pkg, it.lang, it.version, it.nsfw, "", r.url, it.pkg in installed) }
    }

    private fun find(sourceId: String, url: String): Pair<SeedSource, Entry>? {
        val src = seed.sources.find { it.source.id == sourceId } ?: return null
        return src.entries.find { it.url == url }?.let { src to it }
    }

    private fun knownOf(key: Key, e: Entry) = known[key] ?: e.known ?: e.items().size

    private fun sourceRoute(method: String, id: String, op: String, pageNo: String?, body: String): Reply {
        val src = availableSources().find { it.source.id == id } ?: fail(404, "No source $id")
        fun entry(url: String) = src.entries.find { it.url == url } ?: fail(404, "No entry $url")
        return when ("$method $op") {
            "GET popular" -> ok(page(src, src.entries, pageNo?.toIntOrNull() ?: 1))
            // Latest: the entry with the newest chapter or episode first.
            "GET latest" -> ok(page(src, src.entries.sortedByDescending { e ->
                (e.chapters.map { it.dateUpload } + e.episodes.map { it.dateUpload }).maxOrNull() ?: 0L
            }, pageNo?.toIntOrNull() ?: 1))
            "POST search" -> body.parse<SearchBody>().let { ok(page(src, search(src, it), it.page)) }
            "GET filters" -> ok(src.filters)
            "POST details" -> ok(entry(body.parse<WManga>().url).toWManga(initialized = true))
            // Chapters and episodes go newest first, as sources list them.
            "POST chapters" -> ok(entry(body.parse<WManga>().url).chapters.reversed()
                .map { WChapter(it.url, it.name, it.dateUpload, it.chapterNumber, it.scanlator) })
            "POST episodes" -> ok(entry(body.parse<WManga>().url).episodes.reversed()
                .map { WEpisode(it.url, it.name, it.episodeNumber, it.dateUpload, it.scanlator) })
            "POST pages" -> {
                val url = body.parse<WChapter>().url
                val ch = src.entries.flatMap { it.chapters }.find { it.url == url } ?: fail(404, "No chapter $url")
                ok(ch.pages.mapIndexed { i, file -> WPage(i, imageUrl = "$baseUrl/pages/$file") })
            }
            "POST videos" -> {
                val url = body.parse<WEpisode>().url
                ok(src.entries.flatMap { it.episodes }.find { it.url == url }?.videos ?: fail(404, "No episode $url"))
            }
            "GET preferences" -> ok(prefs[id].orEmpty())
            // Only the values of the source's own preferences are taken.
            "PUT preferences" -> {
                val sent = body.parse<List<WPref>>().associateBy { it.key }
                prefs[id] = prefs[id].orEmpty().map { p -> sent[p.key]?.let { p.copy(value = it.value) } ?: p }
                ok(prefs[id].orEmpty())
            }
            else -> fail(404, "No route $method $op")
        }
    }

    private fun page(src: SeedSource, list: List<Entry>, page: Int): WMangasPage {
        val from = (page.coerceAtLeast(1) - 1) * PAGE_SIZE
        val slice = list.drop(from).take(PAGE_SIZE).map { it.toWManga() }
        val more = list.size > from + PAGE_SIZE
        return if (src.source.kind == "anime") WMangasPage(animes = slice, hasNextPage = more)
        else WMangasPage(mangas = slice, hasNextPage = more)
    }

    /** Title match, then each filter the source advertises (matched by type and name). */
    private fun search(src: SeedSource, b: SearchBody): List<Entry> {
        var list = src.entries.filter { it.title.contains(b.query.trim(), ignoreCase = true) }
        for (f in b.filters) {
            val def = src.filters.find { it.type == f.type && it.name == f.name } ?: continue
            if (def.type == "sort") {
                val name = def.values.getOrNull(f.sortIndex) ?: continue
                // Ascending: A to Z, or least popular (the data lists the most popular first) first.
                list = if (name == "Title") list.sortedBy { it.title.lowercase() } else list.reversed()
                if (!f.sortAsc) list = list.reversed()
            } else {
                list = list.filter { matches(it, f, def) }
            }
        }
        return list
    }

    private fun matches(e: Entry, f: WFilter, def: WFilter): Boolean {
        val has = { genre: String? -> e.genres().any { it.equals(genre, ignoreCase = true) } }
        return when (def.type) {
            "select" -> f.select == 0 || if (def.name == "Status") e.status == f.select else has(def.values.getOrNull(f.select))
            "checkbox" -> !f.bool || has(def.name)
            "tristate" -> when (f.tri) { 1 -> has(def.name); 2 -> !has(def.name); else -> true }
            "text" -> f.text.isBlank() || listOfNotNull(e.author, e.artist).any { it.contains(f.text.trim(), true) }
            "group" -> f.children.all { c ->
                def.children.find { it.type == c.type && it.name == c.name }?.let { matches(e, c, it) } ?: true
            }
            else -> true
        }
    }

    private fun checkUpdates(): List<WUpdateCheck> = library.map { (key, f) ->
        val (src, e) = find(key.first, key.second) ?: return@map WUpdateCheck(key.first, key.second, f.favorite.title)
        val items = e.items()
        val fresh = items.drop(knownOf(key, e))
        known[key] = items.size
        val at = now()
        val thumb = e.thumbnailUrl.orEmpty()
        fresh.forEach { updates.add(0, WUpdate(key.first, e.url, it.url, it.name, e.title, thumb, src.source.kind, at)) }
        WUpdateCheck(key.first, e.url, e.title, thumb, src.source.kind, fresh.size, fresh)
    }

    /** Gzipped ProtoBuf backup; its ETag is a hash of the backup, so it changes with the content. */
    @OptIn(ExperimentalSerializationApi::class)
    private fun snapshot(ifNoneMatch: String?): Reply {
        val bytes = ProtoBuf.encodeToByteArray(Backup.serializer(), backup())
        val etag = MessageDigest.getInstance("SHA-256").digest(bytes).take(8)
            .joinToString("", "\"", "\"") { "%02x".format(it) }
        if (ifNoneMatch == etag) return Reply(304, ByteArray(0), etag = etag)
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }
        return Reply(200, gz.toByteArray(), "application/octet-stream", etag)
    }

    /** The library entries and those with only history (favorite = false); a season goes in with its parent. */
    private fun backup(): Backup {
        val keys = LinkedHashSet<Key>(library.keys).apply { history.reversed().forEach { add(it.sourceId to it.url) } }
        val manga = ArrayList<BackupManga>()
        val anime = ArrayList<BackupAnime>()
        val emitted = HashSet<Key>()
        for ((sid, url) in keys) {
            val src = seed.sources.find { it.source.id == sid } ?: continue
            if (src.source.kind != "anime") {
                val e = src.entries.find { it.url == url } ?: continue
                if (emitted.add(sid to url)) manga += backupManga(sid, e)
                continue
            }
            val parent = src.entries.find { url in it.seasons } ?: src.entries.find { it.url == url } ?: continue
            if (!emitted.add(sid to parent.url)) continue
            val parentId = anime.size + 1L
            anime += backupAnime(sid, parent, parentId, null)
            for (s in parent.seasons.mapNotNull { u -> src.entries.find { it.url == u } }) {
                anime += backupAnime(sid, s, anime.size + 1L, parentId)
                emitted += sid to s.url
            }
        }
        return Backup(manga, seed.categories, anime, seed.animeCategories)
    }

    private fun historyOf(key: Key) = history.filter { it.sourceId == key.first && it.url == key.second }

    /** The known items, and any read or played since that lies past them, so its history has its item. */
    private fun inBackup(key: Key, e: Entry) = maxOf(
        knownOf(key, e),
        historyOf(key).maxOfOrNull { h -> e.items().indexOfFirst { it.name == h.itemName } + 1 } ?: 0,
    )

    private fun backupManga(sid: String, e: Entry): BackupManga {
        val key = sid to e.url
        val fav = library[key]
        val chapters = e.chapters.take(inBackup(key, e))
        return BackupManga(
            sid.toLongOrNull() ?: -1, e.url, e.title, e.artist, e.author, e.description, e.genres(), e.status,
            e.thumbnailUrl, fav?.dateAdded ?: 0, fav != null,
            chapters.mapIndexed { i, c ->
                BackupChapter(
                    c.url, c.name, c.scanlator, read = i < (fav?.favorite?.seenCount ?: 0), dateFetch = c.dateUpload,
                    dateUpload = c.dateUpload, chapterNumber = c.chapterNumber, sourceOrder = e.chapters.size - 1L - i,
                )
            },
            fav?.categories.orEmpty(),
            historyOf(key).mapNotNull { h -> e.chapters.find { it.name == h.itemName }?.let { BackupHistory(it.url, h.readAt) } },
        )
    }

    private fun backupAnime(sid: String, e: Entry, id: Long, parentId: Long?): BackupAnime {
        val key = sid to e.url
        val fav = library[key]
        val prog = progress.filter { it.sourceId == sid && it.animeUrl == e.url }.associateBy { it.episodeUrl }
        val episodes = e.episodes.take(inBackup(key, e))
        return BackupAnime(
            id, sid.toLongOrNull() ?: -1, e.url, e.title, e.artist, e.author, e.description, e.genres(), e.status,
            e.thumbnailUrl, fav?.dateAdded ?: 0, fav != null,
            episodes.mapIndexed { i, ep ->
                val p = prog[ep.url]
                BackupEpisode(
                    ep.url, ep.name, ep.scanlator, seen = i < (fav?.favorite?.seenCount ?: 0) || p?.seen == true,
                    lastSecondSeen = p?.lastSecondSeen ?: 0, totalSeconds = p?.totalSeconds ?: 0,
                    episodeNumber = ep.episodeNumber, dateFetch = ep.dateUpload, dateUpload = ep.dateUpload,
                    sourceOrder = e.episodes.size - 1L - i,
                )
            },
            fav?.categories.orEmpty(),
            historyOf(key).mapNotNull { h -> e.episodes.find { it.name == h.itemName }?.let { BackupAnimeHistory(it.url, h.readAt) } },
            parentId, e.seasonNumber,
        )
    }

    private fun now() = System.currentTimeMillis()

    private companion object {
        // Larger than global search's six a source, smaller than the biggest source's list.
        const val PAGE_SIZE = 7
    }
}

/** Starts the stand-in on port args[0] (default 8787) until the process is stopped. */
fun main(args: Array<String>) {
    val url = GatewayStub().start(args.firstOrNull()?.toInt() ?: 8787)
    println("Gateway stand-in at $url (AniList stand-in at $url/anilist)")
}
