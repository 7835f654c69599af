/*
 * Category result row, with hidden and flags held as Long values.
 */
package data

public data class GetCategories(
  public val id: Long,
  public val name: String,
  public val order: Long,
  public val flags: Long,
  public val hidden: Long,
)
