/*
 * Category row with the same fields as GetCategories, kept as a separate type.
 */
package data

public data class GetCategoriesByMangaId(
  public val id: Long,
  public val name: String,
  public val order: Long,
  public val flags: Long,
  public val hidden: Long,
)
