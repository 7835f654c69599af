package data

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference to the GetSourceIdWithFavoriteCount constructor, whose descriptor (JJ)V takes two
 * primitive longs in this order.
 */
internal object GetSourceIdWithFavoriteCountFunction : FunctionReferenceImpl(
    2,
    GetSourceIdWithFavoriteCount::class.java,
    "<init>",
    "<init>(JJ)V",
    0
), Function2<kotlin.Long, kotlin.Long, Any?> {
    override fun invoke(p1: kotlin.Long, p2: kotlin.Long): GetSourceIdWithFavoriteCount =
        GetSourceIdWithFavoriteCount(
        p1,
        p2
      )
}
