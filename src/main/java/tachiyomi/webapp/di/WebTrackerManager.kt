package tachiyomi.webapp.di

import eu.kanade.tachiyomi.data.track.Tracker
import eu.kanade.tachiyomi.data.track.TrackerManager

/**
 * [TrackerManager] for the web analog that exposes no trackers.
 */
internal object WebTrackerManager : TrackerManager() {

    /**
     * Fixed empty list, so anything iterating trackers finds none.
     */
    override val trackers: List<Tracker> = emptyList()
}
