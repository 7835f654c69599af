/*
 * Wraps one string preference as a kotlinx-serializable subtype of PreferenceValue.
 */
package eu.kanade.tachiyomi.data.backup.models

import kotlinx.serialization.Serializable

@Serializable
data class StringPreferenceValue(
    val value: String,
) : PreferenceValue()
