/*
 * Restores one backed-up anime entry in a fixed order. The entry is upserted first to get its
 * local id. Its categories, episodes and viewing history are then written against that id. Last,
 * each of its seasons is linked to it. Episodes must come before history, because history finds
 * episode ids by url in the map restoreEpisodes returns. A failed insert of the entry throws and
 * stops the rest of that entry's restore.
 */
package eu.kanade.tachiyomi.data.backup.restore.restorers

import eu.kanade.tachiyomi.animesource.model.FetchType
import eu.kanade.tachiyomi.data.backup.models.BackupAnime
import eu.kanade.tachiyomi.data.backup.models.BackupAnimeHistory
import eu.kanade.tachiyomi.data.backup.models.BackupCategory
import eu.kanade.tachiyomi.data.backup.models.BackupEpisode
import kotlinx.datetime.Instant
import tachiyomi.domain.category.anime.interactor.GetAnimeCategories
import tachiyomi.domain.category.anime.interactor.SetAnimeCategories
import tachiyomi.domain.category.anime.repository.AnimeCategoryRepository
import tachiyomi.domain.category.model.Category
import tachiyomi.domain.entries.anime.interactor.GetAnimeByUrlAndSourceId
import tachiyomi.domain.entries.anime.model.Anime
import tachiyomi.domain.entries.anime.model.AnimeUpdate
import tachiyomi.domain.entries.anime.repository.AnimeRepository
import tachiyomi.domain.history.anime.model.AnimeHistoryUpdate
import tachiyomi.domain.history.anime.repository.AnimeHistoryRepository
import tachiyomi.domain.items.episode.interactor.GetEpisodesByAnimeId
import tachiyomi.domain.items.episode.interactor.UpdateEpisode
import tachiyomi.domain.items.episode.model.Episode
import tachiyomi.domain.items.episode.model.EpisodeUpdate
import tachiyomi.domain.items.episode.repository.EpisodeRepository
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * Writes backup anime into the local replica. Restoring the same backup again changes nothing:
 * entries are matched by url and source, categories by name, episodes by url, history by
 * episode url. A season's parent_id is the local id of its parent, never the backup's id.
 */
class AnimeRestorer(
    private val animeRepository: AnimeRepository = Injekt.get(),
    private val episodeRepository: EpisodeRepository = Injekt.get(),
    private val categoryRepository: AnimeCategoryRepository = Injekt.get(),
    private val historyRepository: AnimeHistoryRepository = Injekt.get(),
    private val getAnimeByUrlAndSourceId: GetAnimeByUrlAndSourceId = Injekt.get(),
    private val getEpisodesByAnimeId: GetEpisodesByAnimeId = Injekt.get(),
    private val getCategories: GetAnimeCategories = Injekt.get(),
    private val setAnimeCategories: SetAnimeCategories = Injekt.get(),
    private val updateEpisode: UpdateEpisode = Injekt.get(),
) {

    /** Oldest library additions first, so new entries get the higher ids. */
    fun sortByNew(backupAnime: List<BackupAnime>): List<BackupAnime> = backupAnime.sortedBy { it.dateAdded }

    /** [seasons] are the backup entries whose parent is [backupAnime]; each is also restored on its own. */
    suspend fun restore(backupAnime: BackupAnime, backupCategories: List<BackupCategory>, seasons: List<BackupAnime>) {
        // An entry whose seasons list is non-empty is stored with FetchType.Seasons; one with no
        // seasons gets FetchType.Episodes.
        val fetchType = if (seasons.isEmpty()) FetchType.Episodes else FetchType.Seasons
        val animeId = upsertAnime(backupAnime, fetchType)
        restoreCategories(animeId, backupAnime.categories, backupCategories)
        val episodeIds = restoreEpisodes(animeId, backupAnime.episodes)
        restoreHistory(episodeIds, backupAnime.history)
        for (season in seasons) {
            val existing = getAnimeByUrlAndSourceId.await(season.url, season.source)
            if (existing == null) {
                // A season not yet in the replica is created here with FetchType.Episodes and the
                // parent's id. Its own restore then finds it by url and source and updates it
                // instead of inserting a copy.
                animeRepository.insertAnime(season.toAnime(FetchType.Episodes).copy(parentId = animeId))
            } else {
                // Only the parent link changes here; the season's other fields are written by its
                // own restore.
                animeRepository.updateAnime(AnimeUpdate(id = existing.id, parentId = animeId))
            }
        }
    }

    /** An existing entry keeps its parent_id: only the parent's restore sets it. */
    private suspend fun upsertAnime(b: BackupAnime, fetchType: FetchType): Long {
        val existing = getAnimeByUrlAndSourceId.await(b.url, b.source)
        if (existing == null) {
            // A null id from insertAnime ends this entry's restore with an IllegalStateException.
            return animeRepository.insertAnime(b.toAnime(fetchType)) ?: error("Anime ${b.url} was not inserted")
        }
        // Backup values overwrite every listed field, fetchType included, so an entry with no
        // seasons in the backup goes back to FetchType.Episodes.
        animeRepository.updateAnime(
            AnimeUpdate(
                id = existing.id, favorite = b.favorite, title = b.title, artist = b.artist, author = b.author,
                description = b.description, genre = b.genre, status = b.status.toLong(),
                thumbnailUrl = b.thumbnailUrl, dateAdded = b.dateAdded, fetchType = fetchType,
                seasonNumber = b.seasonNumber,
            ),
        )
        return existing.id
    }

    /**
     * Builds an Anime from backup fields only, widening status to Long; no parentId is set here,
     * and the season path adds it with copy.
     */
    private fun BackupAnime.toAnime(fetchType: FetchType) = Anime(
        source = source, favorite = favorite, url = url, title = title, artist = artist, author = author,
        description = description, genre = genre, status = status.toLong(), thumbnailUrl = thumbnailUrl,
        dateAdded = dateAdded, fetchType = fetchType, seasonNumber = seasonNumber,
    )

    /** Missing categories are added by name; the entry ends up in exactly the ones [orders] names. */
    private suspend fun restoreCategories(animeId: Long, orders: List<Long>, backupCategories: List<BackupCategory>) {
        val byName = getCategories.await().associate { it.name to it.id }.toMutableMap()
        for (c in backupCategories) {
            // A backup category whose name is missing locally is inserted with id -1 and its
            // returned id recorded; a name listed twice in the backup is inserted once.
            if (c.name !in byName) byName[c.name] = categoryRepository.insert(Category(-1, c.name, c.order, c.flags))
        }
        // orders holds backup category order values, not ids: orders [2] with backup categories
        // A(order 1) and B(order 2) puts the entry only in B's local id. getValue cannot fail,
        // since every backup name was put into byName above; empty orders sets no categories.
        setAnimeCategories.await(animeId, backupCategories.filter { it.order in orders }.map { byName.getValue(it.name) })
    }

    /** Returns the ids of the entry's episodes by url. */
    private suspend fun restoreEpisodes(animeId: Long, backupEpisodes: List<BackupEpisode>): Map<String, Long> {
        val existing = getEpisodesByAnimeId.await(animeId).associate { it.url to it.id }
        // known episodes already exist locally under the same url and are updated in place; new
        // ones are inserted together below.
        val (known, new) = backupEpisodes.partition { it.url in existing }
        for (e in known) {
            updateEpisode.await(
                EpisodeUpdate(
                    id = existing.getValue(e.url), name = e.name, scanlator = e.scanlator, seen = e.seen,
                    bookmark = e.bookmark, lastSecondSeen = e.lastSecondSeen, totalSeconds = e.totalSeconds,
                    episodeNumber = e.episodeNumber.toDouble(), sourceOrder = e.sourceOrder, dateFetch = e.dateFetch,
                    dateUpload = e.dateUpload,
                ),
            )
        }
        val added = episodeRepository.addAll(
            new.map {
                Episode(
                    id = -1, animeId = animeId, url = it.url, name = it.name, scanlator = it.scanlator, seen = it.seen,
                    bookmark = it.bookmark, lastSecondSeen = it.lastSecondSeen, totalSeconds = it.totalSeconds,
                    episodeNumber = it.episodeNumber.toDouble(), sourceOrder = it.sourceOrder,
                    dateFetch = it.dateFetch, dateUpload = it.dateUpload,
                )
            },
        )
        // The map holds every local episode of the entry plus the ones just added, keyed by url.
        return existing + added.associate { it.url to it.id }
    }

    /** A viewing of an episode the backup does not list is skipped. */
    private suspend fun restoreHistory(episodeIds: Map<String, Long>, history: List<BackupAnimeHistory>) {
        for (h in history) {
            // lastSeen is taken as epoch milliseconds, so 0 becomes the Unix epoch.
            val episodeId = episodeIds[h.url] ?: continue
            historyRepository.upsertAnimeHistory(AnimeHistoryUpdate(episodeId, Instant.fromEpochMilliseconds(h.lastSeen)))
        }
    }
}
