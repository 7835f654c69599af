package view

import kotlinx.datetime.Instant

/**
 * The most recent history row of all, as historyView.sq:getLatestHistory returns it.
 */
public data class GetLatestHistory(
  public val id: Long,
  public val mangaId: Long,
  public val chapterId: Long,
  public val title: String,
  public val thumbnailUrl: String?,
  public val source: Long,
  public val favorite: Boolean,
  public val cover_last_modified: Long,
  public val chapterNumber: Double,
  public val readAt: Instant?,
  public val readDuration: Long,
)
