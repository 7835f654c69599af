/*
 * Renders one row of a lazy list of sources as a clickable ListItem with a settings headline and
 * supporting text. Clicking the row runs a SourceClickAction. That action receives the shared
 * selected, loading, prefs and status state holders, along with the scope and gateway.
 */
package tachiyomi.webapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WPref
import tachiyomi.webapp.api.WSource

class SourceItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val gateway: Gateway,
    private val selected: MutableState<WSource?>,
    private val loading: MutableState<Boolean>,
    private val prefs: MutableState<List<WPref>?>,
    private val status: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a WSource.
        val s = items[index] as WSource
        // Keyed on the source, scope and gateway, so the action is rebuilt only when one of these
        // changes.
        val onClick: () -> Unit = remember(
            s,
            scope,
            gateway,
        ) { SourceClickAction(s, scope, selected, loading, gateway, prefs, status) }
        ListItem(
            modifier = Modifier.clickable(onClick = onClick),
            headlineContent = { SourceSettingsHeadline(s) },
            supportingContent = { SourceSettingsSupporting(s) },
        )
    }
}
