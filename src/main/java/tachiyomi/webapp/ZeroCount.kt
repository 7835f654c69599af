/*
 * A supplier that always returns zero, for slots that need a count.
 */
package tachiyomi.webapp

object ZeroCount : () -> Int {
    override fun invoke(): Int = 0
}
