/*
 * Immutable pairing of a Long source with a url string, compared by both fields.
 */
package dalsatra

data class GetAllAnimeSourceAndUrl(
    val source: Long,
    val url: String,
)
