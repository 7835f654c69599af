/*
 * A content-type function that returns null for any item given.
 */
package tachiyomi.webapp

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
