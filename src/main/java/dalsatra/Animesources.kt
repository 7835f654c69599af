/*
 * One row naming a source, with its language, keyed by id.
 */
package dalsatra

data class Animesources(
  val _id: Long,
  val lang: String,
  val name: String
)
