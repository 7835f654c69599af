package tachiyomi.data.handlers.anime

import app.cash.sqldelight.Query
import app.cash.sqldelight.async.coroutines.awaitAsList
import app.cash.sqldelight.async.coroutines.awaitAsOne
import app.cash.sqldelight.async.coroutines.awaitAsOneOrNull
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.cash.sqldelight.db.SqlDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import tachiyomi.mi.data.AnimeDatabase

/**
 * [AnimeDatabaseHandler] over [db]. The driver is the one [db] was built on; queries reach it
 * through [db], so it is only taken to keep the two paired at the call site.
 */
class AndroidAnimeDatabaseHandler(
    private val db: AnimeDatabase,
    @Suppress("UNUSED_PARAMETER") driver: SqlDriver,
) : AnimeDatabaseHandler {

    override suspend fun <T> await(
        inTransaction: Boolean,
        block: suspend AnimeDatabase.() -> T,
    ): T = dispatch(inTransaction, block)

    override suspend fun <T : Any> awaitList(
        inTransaction: Boolean,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): List<T> = dispatch(inTransaction) { block(db).awaitAsList() }

    override suspend fun <T : Any> awaitOne(
        inTransaction: Boolean,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): T = dispatch(inTransaction) { block(db).awaitAsOne() }

    override suspend fun <T : Any> awaitOneOrNull(
        inTransaction: Boolean,
        block: suspend AnimeDatabase.() -> Query<T>,
    ): T? = dispatch(inTransaction) { block(db).awaitAsOneOrNull() }

    override fun <T : Any> subscribeToList(block: AnimeDatabase.() -> Query<T>): Flow<List<T>> =
        block(db).asFlow().mapToList(Dispatchers.IO)

    override fun <T : Any> subscribeToOneOrNull(block: AnimeDatabase.() -> Query<T>): Flow<T?> =
        block(db).asFlow().mapToOneOrNull(Dispatchers.IO)

    /**
     * With [inTransaction] the block runs inside one database transaction, so its writes land
     * together or, if it throws, not at all.
     */
    private suspend fun <T> dispatch(
        inTransaction: Boolean,
        block: suspend AnimeDatabase.() -> T,
    ): T = withContext(Dispatchers.IO) {
        if (inTransaction) db.transactionWithResult { db.block() } else db.block()
    }
}
