/*
 * Reads, inserts and updates chapter rows through the manga database handler, turning each
 * generated Chapters row into a domain Chapter with toChapter. addAll inserts in one transaction
 * and pairs each insert with a last-row-id read, so the result keeps input order and carries the
 * new ids.
 */
package tachiyomi.data.items.chapter

import app.cash.sqldelight.async.coroutines.awaitAsOne
import data.Chapters
import tachiyomi.data.handlers.manga.MangaDatabaseHandler
import tachiyomi.domain.items.chapter.model.Chapter
import tachiyomi.domain.items.chapter.model.ChapterUpdate
import tachiyomi.domain.items.chapter.repository.ChapterRepository

class ChapterRepositoryImpl(private val handler: MangaDatabaseHandler) : ChapterRepository {

    override suspend fun getChapterByMangaId(mangaId: Long): List<Chapter> =
        handler.awaitList { chaptersQueries.getChaptersByMangaId(mangaId) }.map(::toChapter)

    /**
     * Runs as one transaction, so either every chapter is inserted or none is; each row starts at
     * version 1.
     */
    override suspend fun addAll(chapters: List<Chapter>): List<Chapter> = handler.await(inTransaction = true) {
        chapters.map {
            chaptersQueries.insert(
                it.mangaId, it.url, it.name, it.scanlator, it.read, it.bookmark, it.lastPageRead, it.chapterNumber,
                it.sourceOrder, it.dateFetch, it.dateUpload, version = 1,
            )
            // Reads the id right after its own insert. Reading it once after the loop would give
            // every chapter the last id.
            it.copy(id = chaptersQueries.selectLastInsertedRowId().awaitAsOne())
        }
    }

    override suspend fun update(chapterUpdate: ChapterUpdate) {
        handler.await {
            with(chapterUpdate) {
                // mangaId, url, version and isSyncing get null because ChapterUpdate has no field
                // for them; chapterId chooses the row.
                chaptersQueries.update(
                    mangaId = null, url = null, name = name, scanlator = scanlator, read = read, bookmark = bookmark,
                    lastPageRead = lastPageRead, chapterNumber = chapterNumber, sourceOrder = sourceOrder,
                    dateFetch = dateFetch, dateUpload = dateUpload, version = null, isSyncing = null, chapterId = id,
                )
            }
        }
    }
}

private fun toChapter(c: Chapters) = Chapter(
    id = c._id, mangaId = c.manga_id, url = c.url, name = c.name, scanlator = c.scanlator, read = c.read,
    bookmark = c.bookmark, lastPageRead = c.last_page_read, chapterNumber = c.chapter_number,
    sourceOrder = c.source_order, dateFetch = c.date_fetch, dateUpload = c.date_upload,
)
