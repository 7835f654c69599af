package tachiyomi.domain.library.service

import tachiyomi.core.common.preference.PreferenceStore

/** Library settings, kept in [preferenceStore]; only the swipe action kinds are used. */
class LibraryPreferences(private val preferenceStore: PreferenceStore) {

    /** What swiping a chapter row does. */
    enum class ChapterSwipeAction {
        ToggleRead,
        ToggleBookmark,
        Download,
        Disabled,
    }

    /** What swiping an episode row does. */
    enum class EpisodeSwipeAction {
        ToggleSeen,
        ToggleBookmark,
        Download,
        Disabled,
    }
}
