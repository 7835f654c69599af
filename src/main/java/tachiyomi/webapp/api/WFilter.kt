/*
 * Holds one filter as a single serializable record, with fields for select, text, bool, tri and
 * sort state, and children nesting further filters.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults, such as sortIndex -1.
 */
@Serializable
data class WFilter(
    val type: String,
    val name: String = "",
    val values: List<String> = emptyList(),
    val select: Int = 0,
    val text: String = "",
    val bool: Boolean = false,
    val tri: Int = 0,
    val sortIndex: Int = -1,
    val sortAsc: Boolean = false,
    val children: List<WFilter> = emptyList(),
)
