/*
 * Result row pairing a numeric source with a URL string.
 */
package data

public data class GetAllMangaSourceAndUrl(
  public val source: Long,
  public val url: String,
)
