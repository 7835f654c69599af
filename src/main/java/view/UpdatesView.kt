/*
 * Holds one row of an updates listing as an immutable value, pairing a chapter's read, bookmark
 * and date fields with its manga's title, source and cover fields.
 */
package view

public data class UpdatesView(
  public val mangaId: Long,
  public val mangaTitle: String,
  public val chapterId: Long,
  public val chapterName: String,
  public val scanlator: String?,
  public val read: Boolean,
  public val bookmark: Boolean,
  public val last_page_read: Long,
  public val source: Long,
  public val favorite: Boolean,
  public val thumbnailUrl: String?,
  public val coverLastModified: Long,
  public val dateUpload: Long,
  public val datefetch: Long,
)
