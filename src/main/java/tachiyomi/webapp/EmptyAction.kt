/*
 * A no-argument callback that does nothing, for slots needing a handler.
 */
package tachiyomi.webapp

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
