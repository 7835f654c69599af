/*
 * Restores one backed-up manga entry. upsertManga yields the local id, then categories, chapters
 * and reading history are written against it. Chapters come before history because history looks
 * chapter ids up by url in the map restoreChapters returns. Entries are matched by url and source,
 * categories by name, chapters by url, so existing rows are updated rather than duplicated. Read
 * time is merged so that running the same backup a second time adds nothing.
 */
package eu.kanade.tachiyomi.data.backup.restore.restorers

import eu.kanade.tachiyomi.data.backup.models.BackupCategory
import eu.kanade.tachiyomi.data.backup.models.BackupChapter
import eu.kanade.tachiyomi.data.backup.models.BackupHistory
import eu.kanade.tachiyomi.data.backup.models.BackupManga
import kotlinx.datetime.Instant
import tachiyomi.domain.category.manga.interactor.GetMangaCategories
import tachiyomi.domain.category.manga.interactor.SetMangaCategories
import tachiyomi.domain.category.manga.repository.MangaCategoryRepository
import tachiyomi.domain.category.model.Category
import tachiyomi.domain.entries.manga.interactor.GetMangaByUrlAndSourceId
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.domain.entries.manga.model.MangaUpdate
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.history.manga.model.MangaHistoryUpdate
import tachiyomi.domain.history.manga.repository.MangaHistoryRepository
import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.domain.items.chapter.interactor.UpdateChapter
import tachiyomi.domain.items.chapter.model.Chapter
import tachiyomi.domain.items.chapter.model.ChapterUpdate
import tachiyomi.domain.items.chapter.repository.ChapterRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * Writes backup manga into the local replica. Restoring the same backup again changes nothing:
 * entries are matched by url and source, categories by name, chapters by url, history by
 * chapter url.
 */
class MangaRestorer(
    private val mangaRepository: MangaRepository = Injekt.get(),
    private val chapterRepository: ChapterRepository = Injekt.get(),
    private val categoryRepository: MangaCategoryRepository = Injekt.get(),
    private val historyRepository: MangaHistoryRepository = Injekt.get(),
    private val getMangaByUrlAndSourceId: GetMangaByUrlAndSourceId = Injekt.get(),
    private val getChaptersByMangaId: GetChaptersByMangaId = Injekt.get(),
    private val getCategories: GetMangaCategories = Injekt.get(),
    private val setMangaCategories: SetMangaCategories = Injekt.get(),
    private val updateChapter: UpdateChapter = Injekt.get(),
) {

    /** Oldest library additions first, so new entries get the higher ids. */
    fun sortByNew(backupManga: List<BackupManga>): List<BackupManga> = backupManga.sortedBy { it.dateAdded }

    suspend fun restore(backupManga: BackupManga, backupCategories: List<BackupCategory>) {
        val mangaId = upsertManga(backupManga)
        restoreCategories(mangaId, backupManga.categories, backupCategories)
        val chapterIds = restoreChapters(mangaId, backupManga.chapters)
        restoreHistory(mangaId, chapterIds, backupManga.history)
    }

    private suspend fun upsertManga(b: BackupManga): Long {
        val existing = getMangaByUrlAndSourceId.await(b.url, b.source)
        if (existing == null) {
            // Only backup fields are set; Manga's other fields keep their constructor defaults.
            val manga = Manga(
                source = b.source, favorite = b.favorite, url = b.url, title = b.title, artist = b.artist,
                author = b.author, description = b.description, genre = b.genre, status = b.status.toLong(),
                thumbnailUrl = b.thumbnailUrl, dateAdded = b.dateAdded,
            )
            // A null id from insertManga ends this entry's restore with an IllegalStateException.
            return mangaRepository.insertManga(manga) ?: error("Manga ${b.url} was not inserted")
        }
        // Backup values overwrite each listed field of the existing entry, favorite and dateAdded
        // included.
        mangaRepository.updateManga(
            MangaUpdate(
                id = existing.id, favorite = b.favorite, title = b.title, artist = b.artist, author = b.author,
                description = b.description, genre = b.genre, status = b.status.toLong(),
                thumbnailUrl = b.thumbnailUrl, dateAdded = b.dateAdded,
            ),
        )
        return existing.id
    }

    /** Missing categories are added by name; the entry ends up in exactly the ones [orders] names. */
    private suspend fun restoreCategories(mangaId: Long, orders: List<Long>, backupCategories: List<BackupCategory>) {
        // Local categories by name, mutable so categories inserted below join the lookup; with
        // duplicate local names the last one's id wins.
        val byName = getCategories.await().associate { it.name to it.id }.toMutableMap()
        for (c in backupCategories) {
            if (c.name !in byName) byName[c.name] = categoryRepository.insert(Category(-1, c.name, c.order, c.flags))
        }
        // Categories are picked by order value: orders [2] with backup categories A(order 1) and
        // B(order 2) yields only B's local id. getValue cannot throw, as each backup name was
        // added above; empty orders sets none.
        setMangaCategories.await(mangaId, backupCategories.filter { it.order in orders }.map { byName.getValue(it.name) })
    }

    /** Returns the ids of the entry's chapters by url. */
    private suspend fun restoreChapters(mangaId: Long, backupChapters: List<BackupChapter>): Map<String, Long> {
        val existing = getChaptersByMangaId.await(mangaId).associate { it.url to it.id }
        // known chapters exist locally under the same url and get the backup's read state,
        // bookmark and last page; new ones are inserted together below with id -1.
        val (known, new) = backupChapters.partition { it.url in existing }
        for (c in known) {
            updateChapter.await(
                ChapterUpdate(
                    id = existing.getValue(c.url), name = c.name, scanlator = c.scanlator, read = c.read,
                    bookmark = c.bookmark, lastPageRead = c.lastPageRead, chapterNumber = c.chapterNumber.toDouble(),
                    sourceOrder = c.sourceOrder, dateFetch = c.dateFetch, dateUpload = c.dateUpload,
                ),
            )
        }
        val added = chapterRepository.addAll(
            new.map {
                Chapter(
                    id = -1, mangaId = mangaId, url = it.url, name = it.name, scanlator = it.scanlator, read = it.read,
                    bookmark = it.bookmark, lastPageRead = it.lastPageRead, chapterNumber = it.chapterNumber.toDouble(),
                    sourceOrder = it.sourceOrder, dateFetch = it.dateFetch, dateUpload = it.dateUpload,
                )
            },
        )
        // Covers every local chapter of the manga plus those just added, keyed by url.
        return existing + added.associate { it.url to it.id }
    }

    /**
     * A read of a chapter the backup does not list is skipped. The stored read time only grows by
     * what the backup has beyond it, since the history upsert adds the duration it is given.
     */
    private suspend fun restoreHistory(mangaId: Long, chapterIds: Map<String, Long>, history: List<BackupHistory>) {
        // Read durations already stored for this manga, keyed by chapter id, taken once before the
        // loop.
        val stored = historyRepository.getHistoryByMangaId(mangaId).associate { it.chapterId to it.readDuration }
        for (h in history) {
            val chapterId = chapterIds[h.url] ?: continue
            // Only the amount beyond the stored duration is passed on. Backup 300 with 120 stored
            // gives 180, bringing it to 300; with 500 stored it gives 0, keeping 500; with nothing
            // stored it gives the full 300.
            val extra = (h.readDuration - (stored[chapterId] ?: 0)).coerceAtLeast(0)
            historyRepository.upsertMangaHistory(
                MangaHistoryUpdate(chapterId, Instant.fromEpochMilliseconds(h.lastRead), extra),
            )
        }
    }
}
