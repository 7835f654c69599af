/*
 * Holds a custom button row: name, favorite flag, sort index and three text fields.
 */
package dalsatra

public data class Custom_buttons(
  public val _id: Long,
  public val name: String,
  public val isFavorite: Boolean,
  public val sortIndex: Long,
  public val content: String,
  public val longPressContent: String,
  public val onStartup: String,
)
