package data

/**
 * Same columns as GetCategories, limited to categories with hidden = 0.
 */
public data class GetVisibleCategories(
  public val id: Long,
  public val name: String,
  public val order: Long,
  public val flags: Long,
  public val hidden: Long,
)
