/*
 * Acts as a two-argument reference to the GetSourceIdWithFavoriteCount constructor, pairing a
 * source Long with a count Long in one value.
 */
package data

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal object GetSourceIdWithFavoriteCountFunction : FunctionReferenceImpl(
    2,
    GetSourceIdWithFavoriteCount::class.java,
    "<init>",
    "<init>(JJ)V",
    0
), Function2<Long, Long, Any?> {
    override fun invoke(source: Long, count: Long): GetSourceIdWithFavoriteCount =
        GetSourceIdWithFavoriteCount(
        source,
        count
      )
}
