/*
 * Builds a GetSourceIdsWithNonLibraryManga by passing a count and a source id, in that order, to
 * its constructor.
 */
package data

internal object GetSourceIdsWithNonLibraryMangaFunction :
    Function2<Long, Long, GetSourceIdsWithNonLibraryManga> {
    override operator fun invoke(
        count: Long,
        source: Long,
    ): GetSourceIdsWithNonLibraryManga = GetSourceIdsWithNonLibraryManga(
        count,
        source,
    )
}
