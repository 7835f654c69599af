package data

/**
 * How many mangas outside the library a source has, count first as the query selects it.
 */
public data class GetSourceIdsWithNonLibraryManga(
  public val count: Long,
  public val source: Long,
)
