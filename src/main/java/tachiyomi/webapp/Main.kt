/*
 * Starts a desktop Compose application that opens one 1200 by 780 dp window hosting the web shell;
 * closing the window exits the whole application.
 */
package tachiyomi.webapp

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "Anibookshelf",
        state = rememberWindowState(width = 1200.dp, height = 780.dp),
    ) {
        WebShell(darkTheme = true, dynamicColor = true)
    }
}
