/*
 * An episode swipe handler that accepts any action and does nothing.
 */
package tachiyomi.webapp

import tachiyomi.domain.library.service.LibraryPreferences

object EpisodeSwipeActionNoOp : (LibraryPreferences.EpisodeSwipeAction) -> Unit {
    override fun invoke(action: LibraryPreferences.EpisodeSwipeAction) {}
}
