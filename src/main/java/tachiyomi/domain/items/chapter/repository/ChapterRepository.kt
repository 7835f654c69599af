package tachiyomi.domain.items.chapter.repository

import tachiyomi.domain.items.chapter.model.Chapter
import tachiyomi.domain.items.chapter.model.ChapterUpdate

interface ChapterRepository {

    suspend fun getChapterByMangaId(mangaId: Long): List<Chapter>

    /** Inserts the chapters and returns them with their new ids. */
    suspend fun addAll(chapters: List<Chapter>): List<Chapter>

    suspend fun update(chapterUpdate: ChapterUpdate)
}
