package view

import kotlinx.datetime.Instant

/**
 * A history row of the newest read chapter of one manga, as historyView.sq:history returns it.
 */
public data class History(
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
