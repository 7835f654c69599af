package tachiyomi.webapp.sync

import eu.kanade.tachiyomi.data.backup.restore.restorers.AnimeRestorer
import eu.kanade.tachiyomi.data.backup.restore.restorers.MangaRestorer
import tachiyomi.webapp.api.Gateway

/**
 * Pull the backup from the gateway via [SyncReplica.pull] and restore manga, anime
 * and their categories into the local replica.
 *
 * Returns a one-line human summary, or null if nothing was pulled.
 */
suspend fun bootRestore(gateway: Gateway): String? {
    // A null pull returns at once and nothing is restored.
    val backup = SyncReplica.pull(gateway) ?: return null

    // Manga
    val mangaRestorer = MangaRestorer()
    for (manga in mangaRestorer.sortByNew(backup.backupManga)) {
        mangaRestorer.restore(manga, backup.backupCategories)
    }

    // Anime, each with the seasons whose parent it is
    val animeRestorer = AnimeRestorer()
    for (anime in animeRestorer.sortByNew(backup.backupAnime)) {
        // Seasons are searched in the full backup list, and each season is still restored as an
        // entry of its own by this loop.
        val seasons = backup.backupAnime.filter { it.parentId == anime.id }
        animeRestorer.restore(anime, backup.backupAnimeCategories, seasons)
    }

    // Counts come from the backup, not from rows written; "3+2 categories" means manga plus anime
    // categories.
    return "local replica restored: ${backup.backupManga.size} manga, " +
        "${backup.backupAnime.size} anime, ${backup.backupCategories.size}+" +
        "${backup.backupAnimeCategories.size} categories (etag=${SyncReplica.lastEtag})"
}
