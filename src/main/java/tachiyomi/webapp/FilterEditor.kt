/*
 * Edits a source's search filters as immutable copies. Each row reports a changed copy of its own
 * filter. `FilterEditor` puts that copy at the row's index in a new list and passes the whole list
 * to onChange, and the caller owns the list and passes it back in. Groups nest by calling
 * `FilterEditor` again, so a change deep inside rebuilds each enclosing group's copy on the way
 * up. The dialog's Apply hands over the filters it was given, and Reset only calls onReset.
 */
package tachiyomi.webapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import tachiyomi.webapp.api.WFilter

/** The filter editor as a dialog: Apply searches with the edited filters, Reset restores the source's. */
@Composable
internal fun FilterDialog(
    filters: List<WFilter>,
    onChange: (List<WFilter>) -> Unit,
    onReset: () -> Unit,
    onApply: (List<WFilter>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing the dialog only calls onDismiss, and the edits remain with the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Filters") },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                FilterEditor(filters, onChange)
            }
        },
        confirmButton = { TextButton(onClick = { onApply(filters) }) { Text("Apply") } },
        dismissButton = { TextButton(onClick = onReset) { Text("Reset") } },
    )
}

/** One editor per filter; a change replaces that filter in the list handed to [onChange]. */
@Composable
internal fun FilterEditor(filters: List<WFilter>, onChange: (List<WFilter>) -> Unit) {
    // The list is copied before the write, so the caller's list is never changed in place.
    filters.forEachIndexed { i, f ->
        FilterRow(f) { changed -> onChange(filters.toMutableList().also { it[i] = changed }) }
    }
}

/**
 * The editor for one filter by its type: header, separator, text, checkbox, tri-state (0 ignore,
 * 1 include, 2 exclude), select (index into values), sort (index into values, ascending or not;
 * clicking the chosen one flips the direction) and group (its children, indented).
 */
@Composable
private fun FilterRow(f: WFilter, onChange: (WFilter) -> Unit) {
    // Types match regardless of case; an unknown type shows only its name.
    when (f.type.lowercase()) {
        "header" -> Text(f.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
        "separator" -> HorizontalDivider(Modifier.padding(vertical = 4.dp))
        "text" -> OutlinedTextField(f.text, { onChange(f.copy(text = it)) }, label = { Text(f.name) }, singleLine = true)
        "checkbox" -> Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(f.bool, { onChange(f.copy(bool = it)) })
            Text(f.name)
        }
        "tristate" -> Row(verticalAlignment = Alignment.CenterVertically) {
            // Tri maps as 1 to On (include) and 2 to Indeterminate (exclude); 0 or any other value
            // shows Off.
            val state = when (f.tri) {
                1 -> ToggleableState.On
                2 -> ToggleableState.Indeterminate
                else -> ToggleableState.Off
            }
            // Each click advances 0→1→2→0; an out-of-range value such as 5 becomes 6 % 3 = 0.
            TriStateCheckbox(state, { onChange(f.copy(tri = (f.tri + 1) % 3)) })
            Text(f.name + if (f.tri == 2) " (excluded)" else "")
        }
        "select" -> Row(verticalAlignment = Alignment.CenterVertically) {
            // The open flag is remembered at this position, so the menu state belongs to this one
            // row.
            var open by remember { mutableStateOf(false) }
            Text(f.name)
            Box {
                // An index outside the values shows "—".
                TextButton(onClick = { open = true }) { Text(f.values.getOrElse(f.select) { "—" }) }
                DropdownMenu(open, { open = false }) {
                    f.values.forEachIndexed { i, v ->
                        DropdownMenuItem(text = { Text(v) }, onClick = { onChange(f.copy(select = i)); open = false })
                    }
                }
            }
        }
        "sort" -> Column {
            Text(f.name, style = MaterialTheme.typography.titleSmall)
            f.values.forEachIndexed { i, v ->
                val chosen = f.sortIndex == i
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Clicking the chosen entry flips only its direction, while choosing
                        // another entry always starts ascending.
                        onChange(if (chosen) f.copy(sortAsc = !f.sortAsc) else f.copy(sortIndex = i, sortAsc = true))
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The radio has no click of its own, so the whole row's clickable handles
                    // selection.
                    RadioButton(chosen, null)
                    Text(v + if (chosen) (if (f.sortAsc) " ↑" else " ↓") else "")
                }
            }
        }
        "group" -> Column {
            Text(f.name, style = MaterialTheme.typography.titleSmall)
            Column(Modifier.padding(start = 16.dp)) {
                // A change to a child list comes back as a copy of this group with the new
                // children.
                FilterEditor(f.children) { onChange(f.copy(children = it)) }
            }
        }
        else -> Text(f.name)
    }
}
