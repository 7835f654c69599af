/*
 * Holds one categories row: name, sort order, flags and hidden value.
 */
package dalsatra

public data class Categories(
  public val _id: Long,
  public val name: String,
  public val sort: Long,
  public val flags: Long,
  public val hidden: Long,
)
