/*
 * Turns one row's 24 column values into a Mangas value and serves as a reference to the Mangas
 * constructor. The vararg invoke checks that exactly 24 elements arrived, casts each by position
 * and forwards them to the typed invoke. The typed invoke builds the value, with arguments in
 * constructor order. No fields are kept, so one instance serves every call.
 */
package data

import eu.kanade.tachiyomi.source.model.UpdateStrategy
import kotlin.jvm.functions.FunctionN
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The super call passes arity 24, the Mangas class, the constructor name and its descriptor, where
 * J is a primitive long and java/lang/Long a nullable Long.
 */
internal object GetReadMangaNotInLibraryFunction : FunctionReferenceImpl(
    24,
    Mangas::class.java,
    "<init>",
    "<init>(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;JLjava/lang/String;ZLjava/lang/Long;Ljava/lang/Long;ZJJJJLeu/kanade/tachiyomi/source/model/UpdateStrategy;JJLjava/lang/Long;JJ)V",
    0
), FunctionN<Any?> {
    fun invoke(
        _id: Long,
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
        is_syncing: Long
    ): Mangas = Mangas(
        _id, source, url, artist, author, description, genre, title, status, thumbnail_url, favorite,
        last_update, next_update, initialized, viewer, chapter_flags, cover_last_modified, date_added,
        update_strategy, calculate_interval, last_modified_at, favorite_modified_at, version, is_syncing
      )

    /**
     * The array must keep constructor order: index 14 is viewer, index 15 is chapter_flags and
     * index 22 is version.
     */
    override fun invoke(vararg args: Any?): Mangas {
        if (args.size != 24) {
          // Arrays longer or shorter than 24 fail here, before any index is used.
          throw IllegalArgumentException("Expected 24 arguments")
        }
        // A value of another type, or a null in a non-nullable slot, throws at its cast; the List
        // cast does not look at the elements.
        return invoke(
          args[0] as kotlin.Long,
          args[1] as kotlin.Long,
          args[2] as kotlin.String,
          args[3] as kotlin.String?,
          args[4] as kotlin.String?,
          args[5] as kotlin.String?,
          args[6] as kotlin.collections.List<kotlin.String>?,
          args[7] as kotlin.String,
          args[8] as kotlin.Long,
          args[9] as kotlin.String?,
          args[10] as kotlin.Boolean,
          args[11] as kotlin.Long?,
          args[12] as kotlin.Long?,
          args[13] as kotlin.Boolean,
          args[14] as kotlin.Long,
          args[15] as kotlin.Long,
          args[16] as kotlin.Long,
          args[17] as kotlin.Long,
          args[18] as UpdateStrategy,
          args[19] as kotlin.Long,
          args[20] as kotlin.Long,
          args[21] as kotlin.Long?,
          args[22] as kotlin.Long,
          args[23] as kotlin.Long
        )
    }
}
