/*
 * Holds one history row whose nullable last_read is kept as an Instant.
 */
package data

import app.cash.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant

data class History(
    val _id: Long,
    val chapter_id: Long,
    val last_read: Instant?,
    val time_read: Long,
) {
    /**
     * Converts last_read between Instant and its stored Long column value.
     */
    class Adapter(
        val last_readAdapter: ColumnAdapter<Instant, Long>,
    )
}
