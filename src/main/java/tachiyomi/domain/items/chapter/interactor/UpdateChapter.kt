/*
 * Hands a ChapterUpdate to ChapterRepository.update unchanged. The update's id chooses the row.
 */
package tachiyomi.domain.items.chapter.interactor

import tachiyomi.domain.items.chapter.model.ChapterUpdate
import tachiyomi.domain.items.chapter.repository.ChapterRepository

class UpdateChapter(private val chapterRepository: ChapterRepository) {

    suspend fun await(chapterUpdate: ChapterUpdate) = chapterRepository.update(chapterUpdate)
}
