package eu.kanade.tachiyomi.animesource.model

/**
 * What an anime's source lists under it: seasons (child animes) or episodes. Stored as its
 * ordinal, so the order of the constants is part of the database format.
 */
enum class FetchType {
    Seasons,
    Episodes,
}
