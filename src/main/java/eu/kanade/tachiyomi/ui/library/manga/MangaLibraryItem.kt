package eu.kanade.tachiyomi.ui.library.manga

import tachiyomi.domain.library.manga.LibraryManga

/** One library entry as the library screen shows it. */
data class MangaLibraryItem(
    val libraryManga: LibraryManga,
    val downloadCount: Long,
    val unreadCount: Long,
    val isLocal: Boolean,
    val sourceLanguage: String,
)
