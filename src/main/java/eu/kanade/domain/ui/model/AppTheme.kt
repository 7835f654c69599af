package eu.kanade.domain.ui.model

/** The colour themes the app can take. */
enum class AppTheme {
    DEFAULT,
}
