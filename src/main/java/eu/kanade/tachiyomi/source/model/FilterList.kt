package eu.kanade.tachiyomi.source.model

/** The filters of a source search; the gateway sources offer none through this API. */
class FilterList
