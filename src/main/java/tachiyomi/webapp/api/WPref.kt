package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * One preference of a source. type is "text", "switch" (value "true"/"false") or "list" (value is
 * one of entries).
 */
@Serializable
data class WPref(
    val key: String,
    val title: String = "",
    val type: String = "text",
    val value: String = "",
    val entries: List<String> = emptyList(),
)
