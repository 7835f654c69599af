/*
 * Holds one category result row; every column except name is a Long.
 */
package data

data class GetVisibleCategoriesByMangaId(
    val id: Long,
    val name: String,
    val order: Long,
    val flags: Long,
    val hidden: Long,
)
