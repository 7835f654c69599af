/*
 * A click handler that does nothing when invoked.
 */
package tachiyomi.webapp

internal object EmptyUpdateAction : () -> Unit {
    override fun invoke() {}
}
