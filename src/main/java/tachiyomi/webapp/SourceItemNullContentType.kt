package tachiyomi.webapp

/**
 * Content-type function that always returns null, whatever item it is given.
 */
object SourceItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
