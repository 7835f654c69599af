package tachiyomi.webapp

/**
 * Count supplier that always returns zero.
 */
internal object ZeroCount : () -> Int {
    override fun invoke(): Int = 0
}
