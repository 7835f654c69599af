package tachiyomi.webapp

/**
 * Key function that always returns null, whatever item it is given.
 */
object UpdateItemNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
