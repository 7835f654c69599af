package data

/**
 * One row of the categories table; hidden is held as a Long.
 */
public data class Categories(
  public val _id: Long,
  public val name: String,
  public val sort: Long,
  public val flags: Long,
  public val hidden: Long,
)
