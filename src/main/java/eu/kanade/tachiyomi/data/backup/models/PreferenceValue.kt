package eu.kanade.tachiyomi.data.backup.models

import kotlinx.serialization.Serializable

/** The value of a backed-up preference. */
@Serializable
sealed class PreferenceValue
