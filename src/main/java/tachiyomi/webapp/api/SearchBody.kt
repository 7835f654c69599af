/*
 * Serializable search request; filters may be omitted and then decodes as an empty list.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchBody(val page: Int, val query: String, val filters: List<WFilter> = emptyList())
