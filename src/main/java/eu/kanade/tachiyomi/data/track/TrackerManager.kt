package eu.kanade.tachiyomi.data.track

/** The tracking services the app offers. */
abstract class TrackerManager {
    abstract val trackers: List<Tracker>
}
