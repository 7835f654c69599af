/*
 * Looks up, inserts and patches anime rows through the anime database handler, and replaces the
 * set of categories an anime belongs to. Each lookup maps a generated Animes row to the domain
 * model through toAnime. An insert fills every column the domain Anime does not hold with a fixed
 * starting value. An update passes only the fields an AnimeUpdate carries. Writes that take more
 * than one statement run inside a single transaction.
 */
package tachiyomi.data.entries.anime

import app.cash.sqldelight.async.coroutines.awaitAsOne
import dalsatra.Animes
import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import tachiyomi.data.handlers.anime.AnimeDatabaseHandler
import tachiyomi.domain.entries.anime.model.Anime
import tachiyomi.domain.entries.anime.model.AnimeUpdate
import tachiyomi.domain.entries.anime.repository.AnimeRepository

class AnimeRepositoryImpl(private val handler: AnimeDatabaseHandler) : AnimeRepository {

    /**
     * This returns null when no row has the id. Like every awaitOneOrNull lookup here, it expects
     * the query to give at most one row.
     */
    override suspend fun getAnimeById(id: Long): Anime? =
        handler.awaitOneOrNull { animesQueries.getAnimeById(id) }?.let(::toAnime)

    override suspend fun getAnimeByUrlAndSourceId(url: String, sourceId: Long): Anime? =
        handler.awaitOneOrNull { animesQueries.getAnimeByUrlAndSource(url, sourceId) }?.let(::toAnime)

    /**
     * The old links are deleted before the new ones are inserted, all in one transaction, so a
     * failure part way keeps the previous set. An empty list leaves the anime in no category.
     */
    override suspend fun setAnimeCategories(animeId: Long, categoryIds: List<Long>) {
        handler.await(inTransaction = true) {
            animes_categoriesQueries.deleteAnimeCategoryByAnimeId(animeId)
            categoryIds.forEach { animes_categoriesQueries.insert(animeId, it) }
        }
    }

    /**
     * A new row always starts with no last or next update time and zeroed flags and intervals. It
     * also gets update strategy ALWAYS_UPDATE, version 1 and no background. The id comes from a
     * read inside the same transaction.
     */
    override suspend fun insertAnime(anime: Anime): Long? = handler.await(inTransaction = true) {
        with(anime) {
            animesQueries.insert(
                source = source, url = url, artist = artist, author = author, description = description,
                genre = genre, title = title, status = status, thumbnailUrl = thumbnailUrl, favorite = favorite,
                lastUpdate = null, nextUpdate = null, initialized = initialized, viewerFlags = 0, episodeFlags = 0,
                coverLastModified = 0, dateAdded = dateAdded, updateStrategy = AnimeUpdateStrategy.ALWAYS_UPDATE,
                calculateInterval = 0, version = 1, fetchType = fetchType, parentId = parentId, seasonFlags = 0,
                seasonNumber = seasonNumber, seasonSourceOrder = 0, backgroundUrl = null, backgroundLastModified = 0,
            )
        }
        animesQueries.selectLastInsertedRowId().awaitAsOne()
    }

    /**
     * Columns the update does not carry are passed as null, and the row is picked by update.id.
     * Any exception from the write is caught, so the caller gets false instead.
     */
    override suspend fun updateAnime(update: AnimeUpdate): Boolean = runCatching {
        handler.await {
            with(update) {
                animesQueries.update(
                    source = null, url = null, artist = artist, author = author, description = description,
                    genre = genre, title = title, status = status, thumbnailUrl = thumbnailUrl, favorite = favorite,
                    lastUpdate = null, nextUpdate = null, initialized = null, viewer = null, episodeFlags = null,
                    coverLastModified = null, dateAdded = dateAdded, updateStrategy = null, calculateInterval = null,
                    version = null, isSyncing = null, fetchType = fetchType, parentId = parentId, seasonFlags = null,
                    seasonNumber = seasonNumber, seasonSourceOrder = null, backgroundUrl = null,
                    backgroundLastModified = null, animeId = id,
                )
            }
        }
    }.isSuccess
}

/**
 * Only the columns the domain Anime takes are copied. Flags, update strategy, intervals and
 * background data in the row are not carried over.
 */
private fun toAnime(a: Animes) = Anime(
    id = a._id, source = a.source, favorite = a.favorite, url = a.url, title = a.title, artist = a.artist,
    author = a.author, description = a.description, genre = a.genre, status = a.status,
    thumbnailUrl = a.thumbnail_url, initialized = a.initialized, dateAdded = a.date_added, fetchType = a.fetch_type,
    parentId = a.parent_id, seasonNumber = a.season_number,
)
