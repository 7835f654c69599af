package eu.kanade.tachiyomi.animesource.model

/** The filters of an anime source search; the gateway sources offer none through this API. */
class AnimeFilterList
