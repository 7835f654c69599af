/*
 * Serializable record of a source's id, name, language, kind and three feature flags.
 */
package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/**
 * Input may omit the three Boolean flags; they then decode as false.
 */
@Serializable
data class WSource(
    val id: String,
    val name: String,
    val lang: String,
    val kind: String,
    val isNsfw: Boolean = false,
    val supportsLatest: Boolean = false,
    val isConfigurable: Boolean = false,
)
