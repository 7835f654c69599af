package eu.kanade.tachiyomi.source.model

/**
 * Whether a library update refetches an entry every time or only once. Stored as its ordinal, so
 * the order of the constants is part of the database format.
 */
enum class UpdateStrategy {
    ALWAYS_UPDATE,
    ONLY_FETCH_ONCE,
}
