package eu.kanade.tachiyomi.data.track

/** A tracking service an entry can be bound to. */
interface Tracker
