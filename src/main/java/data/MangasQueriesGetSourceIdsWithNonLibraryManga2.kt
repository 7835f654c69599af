package data

/**
 * Builds a GetSourceIdsWithNonLibraryManga row from the count and source columns, in that order.
 */
internal object MangasQueriesGetSourceIdsWithNonLibraryManga2 :
    Function2<@UnsafeVariance Long, @UnsafeVariance Long, GetSourceIdsWithNonLibraryManga> {
    override operator fun invoke(
        count: Long,
        source: Long,
    ): GetSourceIdsWithNonLibraryManga = GetSourceIdsWithNonLibraryManga(
        count,
        source,
    )
}
