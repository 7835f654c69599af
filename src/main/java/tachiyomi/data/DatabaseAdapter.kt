package tachiyomi.data

import app.cash.sqldelight.ColumnAdapter
import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType
import eu.kanade.tachiyomi.source.model.UpdateStrategy
import kotlinx.datetime.Instant

/**
 * Stores an Instant as epoch milliseconds. The history queries write a raw 0 to mark a reset
 * row, which decodes to the epoch.
 */
object InstantColumnAdapter : ColumnAdapter<Instant, Long> {
    override fun decode(databaseValue: Long): Instant = Instant.fromEpochMilliseconds(databaseValue)

    override fun encode(value: Instant): Long = value.toEpochMilliseconds()
}

private const val LIST_SEPARATOR = ", "

/**
 * Stores a list of strings joined by ", ". An empty column decodes to an empty list, not to a
 * list holding one empty string.
 */
object StringListColumnAdapter : ColumnAdapter<List<String>, String> {
    override fun decode(databaseValue: String): List<String> =
        if (databaseValue.isEmpty()) emptyList() else databaseValue.split(LIST_SEPARATOR)

    override fun encode(value: List<String>): String = value.joinToString(LIST_SEPARATOR)
}

/**
 * This and the two enum adapters below store a constant as its ordinal.
 */
object MangaUpdateStrategyColumnAdapter : ColumnAdapter<UpdateStrategy, Long> {
    override fun decode(databaseValue: Long): UpdateStrategy =
        UpdateStrategy.entries[databaseValue.toInt()]

    override fun encode(value: UpdateStrategy): Long = value.ordinal.toLong()
}

object AnimeUpdateStrategyColumnAdapter : ColumnAdapter<AnimeUpdateStrategy, Long> {
    override fun decode(databaseValue: Long): AnimeUpdateStrategy =
        AnimeUpdateStrategy.entries[databaseValue.toInt()]

    override fun encode(value: AnimeUpdateStrategy): Long = value.ordinal.toLong()
}

object FetchTypeColumnAdapter : ColumnAdapter<FetchType, Long> {
    override fun decode(databaseValue: Long): FetchType = FetchType.entries[databaseValue.toInt()]

    override fun encode(value: FetchType): Long = value.ordinal.toLong()
}
