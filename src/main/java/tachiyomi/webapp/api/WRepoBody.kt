/*
 * Kotlinx-serializable request body that carries one URL string for the web API.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

@Serializable
data class WRepoBody(val url: String)
