package tachiyomi.webapp

/**
 * Yields null for every item; the Nothing? return type allows no other result.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
