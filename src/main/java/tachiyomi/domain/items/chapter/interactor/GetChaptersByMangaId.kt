/*
 * Lists a manga's chapters straight from ChapterRepository, with no sorting or filtering added
 * here.
 */
package tachiyomi.domain.items.chapter.interactor

import tachiyomi.domain.items.chapter.model.Chapter
import tachiyomi.domain.items.chapter.repository.ChapterRepository

class GetChaptersByMangaId(private val chapterRepository: ChapterRepository) {

    suspend fun await(mangaId: Long): List<Chapter> = chapterRepository.getChapterByMangaId(mangaId)
}
