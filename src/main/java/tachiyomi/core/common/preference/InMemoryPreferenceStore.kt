package tachiyomi.core.common.preference

/** A [PreferenceStore] that lives only as long as the process; nothing is written to disk. */
class InMemoryPreferenceStore : PreferenceStore
