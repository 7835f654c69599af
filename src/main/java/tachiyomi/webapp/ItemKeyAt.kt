/*
 * Maps an index to its item's key; an out-of-range index throws.
 */
package tachiyomi.webapp

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
