/*
 * Turns one row of twenty-four column values into a Mangas by passing every argument unchanged and
 * in the same order to the Mangas constructor. Because the object implements Function24, it can be
 * handed around as a plain function value of that arity rather than as a lambda.
 */
package data

import eu.kanade.tachiyomi.source.model.UpdateStrategy

/**
 * Maps the 24 selected columns to a Mangas row. The arguments are positional, so their order must
 * match the Mangas constructor.
 */
internal object GetUpcomingMangaFunction :
    Function24<Long, Long, String, String?, String?, String?, List<String>?, String, Long, String?, Boolean, Long?, Long?, Boolean, Long, Long, Long, Long, UpdateStrategy, Long, Long, Long?, Long, Long, Mangas> {
    /**
     * Several neighbouring parameters share the type Long, such as viewer, chapter_flags,
     * cover_last_modified and date_added. Swapping two of them would still compile but would
     * silently put values in the wrong fields. Nullable inputs such as last_update and
     * favorite_modified_at pass through as null unchanged.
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
        is_syncing: Long,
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
        is_syncing,
    )
}
