package data

/**
 * A source and how many library mangas it has.
 */
public data class GetSourceIdWithFavoriteCount(
  public val source: Long,
  public val count: Long,
)
