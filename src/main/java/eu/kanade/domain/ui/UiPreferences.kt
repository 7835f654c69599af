package eu.kanade.domain.ui

import tachiyomi.core.common.preference.PreferenceStore

/** Look-and-feel settings, kept in [preferenceStore]; the desktop app reads none yet. */
class UiPreferences(private val preferenceStore: PreferenceStore)
