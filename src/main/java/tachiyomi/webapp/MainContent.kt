/*
 * Nests three composable lambdas: applicationContent opens a window titled AniBookshelf whose
 * close request exits the application. That window wraps appContent in the base theme, and
 * appContent shows WebShell with dark theme and dynamic color on.
 */
package tachiyomi.webapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window

import eu.kanade.domain.ui.model.AppTheme
import eu.kanade.presentation.theme.BaseTachiyomiTheme

object MainContent {
    internal val appContent: @Composable () -> Unit = { WebShell(darkTheme = true, dynamicColor = true) }

    internal val windowContent: @Composable FrameWindowScope.() -> Unit = {
        BaseTachiyomiTheme(AppTheme.DEFAULT, false, appContent)
    }

    internal val applicationContent: @Composable ApplicationScope.() -> Unit = {
        Window(onCloseRequest = ::exitApplication, title = "AniBookshelf", content = windowContent)
    }
}
