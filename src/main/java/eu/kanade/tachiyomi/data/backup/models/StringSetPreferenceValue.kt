/*
 * Wraps a set of string preferences as a kotlinx-serializable subtype of PreferenceValue.
 */
package eu.kanade.tachiyomi.data.backup.models

import kotlinx.serialization.Serializable

@Serializable
data class StringSetPreferenceValue(
    val value: Set<String>,
) : PreferenceValue()
