package eu.kanade.tachiyomi.animesource.model

/** A host that serves an episode's videos; the gateway sources report none. */
class Hoster
