/*
 * Maps an index to its item's content type; an out-of-range index throws.
 */
package tachiyomi.webapp

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
