package eu.kanade.tachiyomi.animesource.model

/**
 * Whether a library update refetches an anime every time or only once. Stored as its ordinal, so
 * the order of the constants is part of the database format.
 */
enum class AnimeUpdateStrategy {
    ALWAYS_UPDATE,
    ONLY_FETCH_ONCE,
}
