package tachiyomi.webapp.sync

import eu.kanade.tachiyomi.animesource.model.FetchType
import eu.kanade.tachiyomi.ui.history.anime.AnimeHistoryScreenModel
import eu.kanade.tachiyomi.ui.history.manga.MangaHistoryScreenModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import tachiyomi.domain.category.manga.interactor.GetMangaCategories
import tachiyomi.domain.entries.anime.interactor.GetAnimeByUrlAndSourceId
import tachiyomi.domain.entries.manga.interactor.GetManga
import tachiyomi.domain.entries.manga.interactor.GetMangaByUrlAndSourceId
import tachiyomi.domain.entries.manga.repository.MangaRepository
import tachiyomi.domain.history.manga.interactor.GetMangaHistory
import tachiyomi.domain.history.manga.model.MangaHistoryWithRelations
import tachiyomi.domain.items.chapter.interactor.GetChaptersByMangaId
import tachiyomi.webapp.TestGateway
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WHistory
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The local replica pulled from the stand-in, and the History screen models over it.
 * The replica and Injekt are per JVM, so each test pulls in full from a fresh stand-in and only
 * checks what that pull and its own steps decide.
 */
class LocalReplicaTest {

    private suspend fun signedInAndPulled(): Pair<Gateway, String?> {
        val gateway = TestGateway.signedIn()
        // An earlier stand-in with the same data has the same etag, which would look unchanged.
        SyncReplica.lastEtag = null
        return gateway to initLocalReplica(gateway)
    }

    private fun read(mangaUrl: String, chapter: String) =
        WHistory("1001", mangaUrl, kind = "manga", itemName = chapter)

    @Test
    fun `the pull restores entries, seasons, categories and history, and pulls again only when changed`() = runBlocking {
        val (gateway, summary) = signedInAndPulled()
        assertTrue(summary!!.startsWith("local replica restored: 3 manga, 2 anime, 2+1 categories (etag=\""), summary)

        val lantern = Injekt.get<GetMangaByUrlAndSourceId>().await("/manga/lantern-road", 1001)!!
        assertEquals("Lantern Road" to true, lantern.title to lantern.favorite)
        suspend fun chapters() = Injekt.get<GetChaptersByMangaId>().await(lantern.id).sortedBy { it.chapterNumber }
        assertEquals(listOf(true, true, false), chapters().map { it.read })
        // Categories are restored by name and the entry is put in the one its order names.
        val categories = Injekt.get<GetMangaCategories>().await()
        val rows = Injekt.get<MangaRepository>().getLibraryManga().filter { it.manga.id == lantern.id }
        assertEquals(listOf(categories.single { it.name == "Reading" }.id), rows.map { it.category })
        val anime = Injekt.get<GetAnimeByUrlAndSourceId>()
        val parent = anime.await("/anime/starfall-courier", 2001)!!
        // The season comes first in the backup's order (it has no dateAdded), before its parent has a row.
        assertEquals(parent.id to FetchType.Seasons, anime.await("/anime/starfall-courier-2", 2001)!!.parentId to parent.fetchType)
        suspend fun history() = Injekt.get<GetMangaHistory>().subscribe("").first()
        assertEquals(listOf("Lantern Road", "Quiet Harbor"), history().map { it.title }.distinct().take(2))

        assertNull(initLocalReplica(gateway))

        // A chapter read in the program shows once the backup changes; rows are updated, not added.
        val favorites = Injekt.get<MangaRepository>().getMangaFavorites().size
        gateway.recordHistory(read("/manga/lantern-road", "Chapter 3: Oil and Ash"))
        assertNotNull(initLocalReplica(gateway))
        assertEquals("Lantern Road" to 3.0, history().first().let { it.title to it.chapterNumber })
        assertEquals(3, chapters().size)
        assertEquals(favorites, Injekt.get<MangaRepository>().getMangaFavorites().size)
        assertEquals(categories, Injekt.get<GetMangaCategories>().await())
    }

    @Test
    fun `the History screen models list, search, resume, favorite and delete over the replica`() = runBlocking {
        val (gateway) = signedInAndPulled()
        gateway.recordHistory(read("/manga/lantern-road", "Chapter 1: Lamplighter"))
        initLocalReplica(gateway)
        val sm = MangaHistoryScreenModel()
        suspend fun list(until: (List<MangaHistoryWithRelations>) -> Boolean) =
            withTimeout(10_000) { sm.state.first { it.list?.let(until) == true }.list!! }

        val all = list { it.firstOrNull()?.let { h -> h.title to h.chapterNumber } == ("Lantern Road" to 1.0) }
        assertEquals(all.sortedByDescending { it.readAt }, all)
        // One row an entry: its last read only.
        assertEquals(all.distinctBy { it.mangaId }, all)
        val lantern = all.first()
        sm.search("harbor")
        val harbor = list { it.size == 1 }.single()
        assertEquals("Quiet Harbor", harbor.title)
        sm.search(null)
        list { it.size == all.size }

        // Chapter 1 is read, so resuming opens chapter 2; an id the replica lacks opens nothing.
        sm.getNextChapterForManga(lantern.mangaId, lantern.chapterId)
        val next = (withTimeout(10_000) { sm.events.first() } as MangaHistoryScreenModel.Event.OpenChapter).chapter!!
        assertEquals(lantern.mangaId to 2.0, next.mangaId to next.chapterNumber)
        sm.getNextChapterForManga(-1, -1)
        assertEquals(MangaHistoryScreenModel.Event.OpenChapter(null), withTimeout(10_000) { sm.events.first() })
        assertNull(Injekt.get<GetManga>().await(-1))

        sm.addFavorite(harbor.mangaId)
        list { l -> l.any { it.mangaId == harbor.mangaId && it.coverData.isMangaFavorite } }
        // The gateway keeps the library, so the favorite reaches it too.
        val harborUrl = Injekt.get<GetManga>().await(harbor.mangaId)!!.url
        withTimeout(10_000) { while (gateway.library().none { it.url == harborUrl }) delay(50) }

        // Removing one read leaves the entry with an earlier one; removing all of it takes the entry.
        sm.removeFromHistory(lantern)
        list { l -> l.any { it.mangaId == lantern.mangaId && it.chapterId != lantern.chapterId } }
        sm.removeAllFromHistory(lantern.mangaId)
        list { l -> l.none { it.mangaId == lantern.mangaId } }
        sm.removeAllHistory()
        assertEquals(MangaHistoryScreenModel.Event.HistoryCleared, withTimeout(10_000) { sm.events.first() })
        list { it.isEmpty() }
        sm.onDispose()

        // As on switching tabs, the anime model starts after the manga one was disposed.
        val anime = AnimeHistoryScreenModel()
        val watched = withTimeout(10_000) { anime.state.first { it.list != null }.list!! }
        assertEquals("Starfall Courier" to 2.0, watched.first().let { it.title to it.episodeNumber })
        anime.onDispose()
    }
}
