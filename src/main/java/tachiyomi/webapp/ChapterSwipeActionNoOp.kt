/*
 * A chapter swipe handler that ignores every action it receives.
 */
package tachiyomi.webapp

import tachiyomi.domain.library.service.LibraryPreferences

object ChapterSwipeActionNoOp : (LibraryPreferences.ChapterSwipeAction) -> Unit {
    override fun invoke(action: LibraryPreferences.ChapterSwipeAction) {}
}
