/*
 * Holds one sources row: its _id, lang and name.
 */
package data

data class Sources(
  val _id: Long,
  val lang: String,
  val name: String,
)
