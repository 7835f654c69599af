package tachiyomi.domain.category.model

/** A library category; order is its place among the others. */
data class Category(
    val id: Long,
    val name: String,
    val order: Long,
    val flags: Long,
)
