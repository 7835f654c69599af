/*
 * Talks to the AniList GraphQL endpoint through one shared Ktor client that uses a lenient JSON
 * codec. Each public call posts a query or mutation with the caller's bearer token. viewerName and
 * search decode the reply into small typed envelopes, while save goes through gql and drops its
 * result. Missing fields fall back to defaults, so a partial reply gives an empty name or list
 * instead of a decoding error.
 */
package tachiyomi.webapp.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import tachiyomi.webapp.platformHttpClient

object AniList {
  const val ID = "anilist"
  // The anibookshelf.anilist system property points the client at another GraphQL endpoint.
  private val ENDPOINT = System.getProperty("anibookshelf.anilist") ?: "https://graphql.anilist.co"

  /**
   * response_type=token asks for the access token to be returned directly, which is the token the
   * other calls take.
   */
  fun authorizeUrl(clientId: String) =
    "https://anilist.co/api/v2/oauth/authorize?client_id=$clientId&response_type=token"

  @Serializable private data class GqlReq(val query: String, val variables: JsonObject)
  @Serializable private data class GqlResponse(val data: JsonObject? = null)

  // Envelopes of the typed queries
  @Serializable private data class DataEnvelope<T>(val data: T? = null)
  @Serializable private data class ViewerData(@SerialName("Viewer") val viewer: Viewer? = null)
  @Serializable private data class Viewer(val name: String = "")
  @Serializable private data class PageData(@SerialName("Page") val page: Page? = null)
  @Serializable private data class Page(val media: List<Media> = emptyList())
  @Serializable private data class Media(val id: Long = 0, val title: MediaTitle? = null, val coverImage: CoverImage? = null)
  @Serializable private data class MediaTitle(val english: String? = null, val romaji: String? = null)
  @Serializable private data class CoverImage(val medium: String? = null)

  @OptIn(ExperimentalSerializationApi::class)
  private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
  /**
   * The same codec encodes GqlReq bodies and decodes every response.
   */
  private val http = platformHttpClient { install(ContentNegotiation) { json(json) } }

  private suspend fun gql(token: String, query: String, variables: JsonObject): JsonObject {
    val resp = http.post(ENDPOINT) {
      bearerAuth(token)
      contentType(ContentType.Application.Json)
      setBody(GqlReq(query, variables))
    }.body<GqlResponse>()
    // A missing or null data field becomes an empty object, so callers never receive null.
    return resp.data ?: JsonObject(emptyMap())
  }

  /** Checks the token: returns the Viewer's name. */
  suspend fun viewerName(token: String): String {
    val resp = http.post(ENDPOINT) {
      bearerAuth(token); contentType(ContentType.Application.Json)
      setBody(GqlReq("query { Viewer { name } }", JsonObject(emptyMap())))
    }.body<DataEnvelope<ViewerData>>()
    // A missing Viewer or name at any level gives an empty string rather than an exception.
    return resp.data?.viewer?.name.orEmpty()
  }

  /** Searches titles. */
  suspend fun search(token: String, query: String, anime: Boolean): List<AniListMedia> {
    // In the raw string, ${'$'} emits a literal dollar sign for the GraphQL variables, and perPage
    // caps each search at twelve results.
    val q = """query(${'$'}s: String, ${'$'}t: MediaType) {
  Page(perPage: 12) { media(search: ${'$'}s, type: ${'$'}t) { id title { english romaji } coverImage { medium } } }
}"""
    val vars = buildJsonObject {
      put("s", JsonPrimitive(query))
      put("t", JsonPrimitive(if (anime) "ANIME" else "MANGA"))
    }
    val resp = http.post(ENDPOINT) {
      bearerAuth(token); contentType(ContentType.Application.Json)
      setBody(GqlReq(q, vars))
    }.body<DataEnvelope<PageData>>()
    return resp.data?.page?.media.orEmpty().map { m ->
      AniListMedia(
        id = m.id,
        title = m.title?.english ?: m.title?.romaji ?: "#${m.id}",
        coverUrl = m.coverImage?.medium,
      )
    }
  }

  /** Saves or updates one list entry. */
  suspend fun save(token: String, mediaId: Long, status: String, progress: Int) {
    val q = """mutation(${'$'}id: Int, ${'$'}status: MediaListStatus, ${'$'}progress: Int) {
  SaveMediaListEntry(mediaId: ${'$'}id, status: ${'$'}status, progress: ${'$'}progress) { id }
}"""
    val vars = buildJsonObject {
      put("id", JsonPrimitive(mediaId))
      // The status string is sent as is for the MediaListStatus variable.
      put("status", JsonPrimitive(status))
      put("progress", JsonPrimitive(progress))
    }
    // The returned data is discarded.
    gql(token, q, vars)
  }
}
