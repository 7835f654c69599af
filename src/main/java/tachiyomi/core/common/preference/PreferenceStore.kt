package tachiyomi.core.common.preference

/** Where settings are kept. */
interface PreferenceStore
