package tachiyomi.domain.history.manga.interactor

import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository
import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.domain.items.chapter.model.Chapter

class GetNextChapters(
    private val getChaptersByMangaId: GetChaptersByMangaId,
    private val getManga: GetManga,
    private val historyRepository: MangaHistoryRepository,
) {

    /**
     * The chapters to go on with from [fromChapterId], in reading order: that chapter itself while
     * it is unread, else the ones after it. Empty when the manga is not in the replica.
     */
    suspend fun await(mangaId: Long, fromChapterId: Long): List<Chapter> {
        getManga.await(mangaId) ?: return emptyList()
        val chapters = getChaptersByMangaId.await(mangaId).sortedWith(compareBy({ it.chapterNumber }, { -it.sourceOrder }))
        val index = chapters.indexOfFirst { it.id == fromChapterId }
        if (index < 0) return chapters
        return chapters.drop(if (chapters[index].read) index + 1 else index)
    }
}
