// Stand-in for AniList's GraphQL endpoint (a sign-in and tracking service outside the project),
// served by GatewayStub under /anilist; the app reaches it through the system property
// anibookshelf.anilist. It answers only what api/AniList.kt sends: `Viewer { name }`, the media
// search and SaveMediaListEntry, for the tokens in gateway-data.json's "anilist" part.
package stubs

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.util.concurrent.ConcurrentHashMap

/** viewers: token -> viewer name. */
@Serializable
class AniListData(val viewers: Map<String, String>, val media: List<AniListSeedMedia>)

/** type is ANIME or MANGA. */
@Serializable
class AniListSeedMedia(val id: Long, val type: String, val romaji: String, val english: String? = null, val cover: String? = null)

class AniListStub(val data: AniListData) {
    data class ListEntry(val status: String, val progress: Int)

    /** Saved list entries, by token, then by media id. */
    val lists = ConcurrentHashMap<String, MutableMap<Long, ListEntry>>()

    /** Answers one GraphQL request: the status code and the JSON body. */
    fun answer(token: String?, body: String): Pair<Int, String> {
        val req = Json.parseToJsonElement(body).jsonObject
        val query = req["query"]?.jsonPrimitive?.content.orEmpty()
        val vars = req["variables"] as? JsonObject ?: JsonObject(emptyMap())
        fun v(name: String) = vars[name]?.jsonPrimitive
        val viewer = data.viewers[token]
        if (token == null || viewer == null) {
            val none: JsonElement = if ("Viewer" in query) buildJsonObject { put("Viewer", JsonNull) } else JsonNull
            return 401 to buildJsonObject {
                put("data", none)
                putJsonArray("errors") { addJsonObject { put("message", "Invalid token") } }
            }.toString()
        }
        val result = when {
            "SaveMediaListEntry" in query -> {
                val id = v("id")!!.long
                lists.getOrPut(token) { ConcurrentHashMap() }[id] = ListEntry(v("status")!!.content, v("progress")!!.int)
                buildJsonObject { putJsonObject("SaveMediaListEntry") { put("id", id) } }
            }
            "Viewer" in query -> buildJsonObject { putJsonObject("Viewer") { put("name", viewer) } }
            else -> {
                val search = v("s")?.content.orEmpty().trim()
                val found = data.media.filter { m ->
                    m.type == v("t")?.content && listOfNotNull(m.english, m.romaji).any { it.contains(search, ignoreCase = true) }
                }
                buildJsonObject {
                    putJsonObject("Page") {
                        putJsonArray("media") {
                            found.forEach { m ->
                                addJsonObject {
                                    put("id", m.id)
                                    putJsonObject("title") { put("english", m.english); put("romaji", m.romaji) }
                                    putJsonObject("coverImage") { put("medium", m.cover) }
                                }
                            }
                        }
                    }
                }
            }
        }
        return 200 to buildJsonObject { put("data", result) }.toString()
    }
}
