package eu.kanade.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import eu.kanade.domain.ui.model.AppTheme

/**
 * Material 3 theme of the app. [AppTheme.DEFAULT], the only theme, takes the baseline colour
 * schemes; [isAmoled] turns a dark background pure black. [darkTheme] follows the system unless the
 * caller fixes it.
 */
@Composable
fun BaseTachiyomiTheme(
    appTheme: AppTheme,
    isAmoled: Boolean,
    content: @Composable () -> Unit,
    darkTheme: Boolean = isSystemInDarkTheme(),
) {
    val base = if (darkTheme) darkColorScheme() else lightColorScheme()
    val colors = if (darkTheme && isAmoled) base.copy(background = Color.Black, surface = Color.Black) else base
    MaterialTheme(colorScheme = colors, content = content)
}
