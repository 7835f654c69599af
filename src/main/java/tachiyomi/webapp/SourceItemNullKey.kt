package tachiyomi.webapp

/**
 * Key function that always returns null, whatever item it is given.
 */
object SourceItemNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
