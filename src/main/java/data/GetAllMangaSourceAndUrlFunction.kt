/*
 * Acts as a two-argument reference to the GetAllMangaSourceAndUrl constructor, turning a source
 * Long and a url String into one value.
 */
package data

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal object GetAllMangaSourceAndUrlFunction : FunctionReferenceImpl(
    2,
    GetAllMangaSourceAndUrl::class.java,
    "<init>",
    "<init>(JLjava/lang/String;)V",
    0
), Function2<Long, String, Any?> {
    override fun invoke(
        source: Long,
        url: String
    ): GetAllMangaSourceAndUrl = GetAllMangaSourceAndUrl(
        source,
        url
      )
}
