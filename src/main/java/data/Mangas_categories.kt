/*
 * Holds one link row that ties a manga id to a category id under its own _id.
 */
package data

data class Mangas_categories(
  val _id: Long,
  val manga_id: Long,
  val category_id: Long,
)
