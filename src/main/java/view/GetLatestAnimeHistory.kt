package view

import kotlinx.datetime.Instant

/**
 * The most recent anime history row of all, as animehistoryView.sq:getLatestAnimeHistory returns
 * it.
 */
public data class GetLatestAnimeHistory(
  public val id: Long,
  public val animeId: Long,
  public val episodeId: Long,
  public val title: String,
  public val thumbnailUrl: String?,
  public val source: Long,
  public val favorite: Boolean,
  public val coverLastModified: Long,
  public val episodeNumber: Double,
  public val seenAt: Instant?,
)
