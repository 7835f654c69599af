package tachiyomi.domain.library.manga

import tachiyomi.domain.entries.manga.model.Manga

/** A library entry with its category and chapter counts. */
data class LibraryManga(
    val manga: Manga,
    val category: Long,
    val totalChapters: Long,
    val readCount: Long,
    val bookmarkCount: Long,
    val latestUpload: Long,
    val chapterFetchedAt: Long,
    val lastRead: Long,
)
