/*
 * Provides two confirmation dialogs for the History panes. Each confirm button runs the confirm
 * callback and then the dismiss callback. The caller therefore only needs to clear its dialog
 * state in onDismissRequest.
 */
package eu.kanade.presentation.history

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Removes one history item, or with the box ticked all of its entry's; confirming also closes it. */
@Composable
fun HistoryDeleteDialog(
    onDismissRequest: () -> Unit,
    onDeleteConfirm: (removeEverything: Boolean) -> Unit,
    isManga: Boolean,
) {
    // The value is remembered only while the dialog is shown, so the box starts unticked each time
    // the dialog opens.
    var removeEverything by remember { mutableStateOf(false) }
    // One noun feeds both sentences; for manga the checkbox line reads "Also remove the other
    // chapters of this entry".
    val item = if (isManga) "chapter" else "episode"
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text("Remove from history") },
        text = {
            Column {
                Text("Removes the last ${if (isManga) "read" else "seen"} $item from the history.")
                // The toggleable row makes the label clickable as well as the box. The Checkbox
                // has no handler of its own, so a click is handled once.
                Row(
                    Modifier.toggleable(value = removeEverything, onValueChange = { removeEverything = it }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = removeEverything, onCheckedChange = null)
                    Text("Also remove the other ${item}s of this entry")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onDeleteConfirm(removeEverything); onDismissRequest() }) { Text("Remove") }
        },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Cancel") } },
    )
}

/** Removes all history of the pane; confirming also closes it. */
@Composable
fun HistoryDeleteAllDialog(
    onDismissRequest: () -> Unit,
    onDeleteConfirm: () -> Unit,
) {
    // Unlike the single delete, this dialog has no options, and confirming passes nothing to
    // onDeleteConfirm.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text("Delete all history") },
        text = { Text("Removes every entry from this history.") },
        confirmButton = {
            TextButton(onClick = { onDeleteConfirm(); onDismissRequest() }) { Text("Delete") }
        },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Cancel") } },
    )
}
