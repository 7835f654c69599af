/*
 * One row linking an anime id to a category id.
 */
package dalsatra

data class Animes_categories(
  val _id: Long,
  val anime_id: Long,
  val category_id: Long
)
