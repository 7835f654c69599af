package tachiyomi.data.handlers.anime

import app.cash.sqldelight.Query
import kotlinx.coroutines.flow.Flow
import tachiyomi.mi.data.AnimeDatabase

/**
 * Runs queries of the anime [AnimeDatabase] off the caller's thread. The await calls read once; the
 * subscribe calls give flows that read again whenever a table the query listens on changes.
 */
interface AnimeDatabaseHandler {
    suspend fun <T> await(inTransaction: Boolean = false, block: suspend AnimeDatabase.() -> T): T

    suspend fun <T : Any> awaitList(
        inTransaction: Boolean = false,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): List<T>

    suspend fun <T : Any> awaitOne(
        inTransaction: Boolean = false,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): T

    suspend fun <T : Any> awaitOneOrNull(
        inTransaction: Boolean = false,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): T?

    fun <T : Any> subscribeToList(block: AnimeDatabase.() -> Query<T>): Flow<List<T>>

    fun <T : Any> subscribeToOneOrNull(block: AnimeDatabase.() -> Query<T>): Flow<T?>
}
