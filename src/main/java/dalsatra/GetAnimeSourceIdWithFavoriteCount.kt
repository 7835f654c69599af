/*
 * Immutable pairing of a Long source with a Long count, compared by both fields.
 */
package dalsatra

data class GetAnimeSourceIdWithFavoriteCount(
    val source: Long,
    val count: Long,
)
