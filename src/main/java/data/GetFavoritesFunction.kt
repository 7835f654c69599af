package data

import eu.kanade.tachiyomi.source.model.UpdateStrategy
import kotlin.jvm.functions.FunctionN
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference to the Mangas constructor with arity 24. The descriptor must list the constructor's
 * parameters in order: J is a primitive long, Z a boolean, and java/lang/Long a nullable Long.
 */
internal object GetFavoritesFunction : FunctionReferenceImpl(
    24,
    Mangas::class.java,
    "<init>",
    "<init>(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;JLjava/lang/String;ZLjava/lang/Long;Ljava/lang/Long;ZJJJJLeu/kanade/tachiyomi/source/model/UpdateStrategy;JJLjava/lang/Long;JJ)V",
    0
), FunctionN<Any?> {
    /**
     * Arguments are passed by position, so their order and nullability must match the descriptor
     * above.
     */
    fun invoke(
        p0: kotlin.Long,
        p1: kotlin.Long,
        p2: kotlin.String,
        p3: kotlin.String?,
        p4: kotlin.String?,
        p5: kotlin.String?,
        p6: kotlin.collections.List<kotlin.String>?,
        p7: kotlin.String,
        p8: kotlin.Long,
        p9: kotlin.String?,
        p10: kotlin.Boolean,
        p11: kotlin.Long?,
        p12: kotlin.Long?,
        p13: kotlin.Boolean,
        p14: kotlin.Long,
        p15: kotlin.Long,
        p16: kotlin.Long,
        p17: kotlin.Long,
        p18: UpdateStrategy,
        p19: kotlin.Long,
        p20: kotlin.Long,
        p21: kotlin.Long?,
        p22: kotlin.Long,
        p23: kotlin.Long
    ): Mangas = Mangas(
        p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19, p20,
        p21, p22, p23
      )

    /**
     * FunctionN is used because Kotlin's fixed Function interfaces stop at 22 parameters.
     */
    override fun invoke(vararg args: Any?): Mangas {
        // Without this check, a short array fails later with an index error and a long one has its
        // extra entries silently ignored.
        if (args.size != 24) {
          throw IllegalArgumentException("Expected 24 arguments")
        }
        // Each cast throws on a wrong type or on a null in a non-null slot. The List cast checks
        // only the container, not its elements.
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
