package data

import eu.kanade.tachiyomi.source.model.UpdateStrategy

/**
 * Maps the 24 selected columns to a Mangas row. The arguments are positional, so their order must
 * match the Mangas constructor, with follow_count last.
 */
internal object MangasQueriesGetUpcomingManga2 :
    Function24<@UnsafeVariance Long, @UnsafeVariance Long, String, String?, String?, String?, List<String>?, String, Long, String?, Boolean, Long?, Long?, Boolean, Long, Long, Long, Long, UpdateStrategy, Long, Long, Long?, Long, @UnsafeVariance Long, Mangas> {
    /**
     * Every value is passed straight through, and nullable columns stay nullable.
     */
    override operator fun invoke(
        id: Long,
        source: Long,
        url: String,
        artist: String?,
        author: String?,
        description: String?,
        genre: List<String>?,
        title: String,
        status: Long,
        thumbnail_url: String?,
        favorite: Boolean,
        last_update: Long?,
        next_update: Long?,
        initialized: Boolean,
        viewer: Long,
        chapter_flags: Long,
        cover_last_modified: Long,
        date_added: Long,
        update_strategy: UpdateStrategy,
        calculate_interval: Long,
        last_modified_at: Long,
        favorite_modified_at: Long?,
        version: Long,
        follow_count: Long,
    ): Mangas = Mangas(
        id,
        source,
        url,
        artist,
        author,
        description,
        genre,
        title,
        status,
        thumbnail_url,
        favorite,
        last_update,
        next_update,
        initialized,
        viewer,
        chapter_flags,
        cover_last_modified,
        date_added,
        update_strategy,
        calculate_interval,
        last_modified_at,
        favorite_modified_at,
        version,
        follow_count,
    )
}
