/*
 * Defines the protobuf shape of a backup through kotlinx.serialization. Each field is written
 * under its ProtoNumber, so those numbers, not the property names or their order, decide how
 * existing backup files are read, and renumbering a field would break reading them. Fields missing
 * from a file decode to their defaults; an entry whose favorite field is absent therefore decodes
 * as a library entry. Manga and anime keep separate category lists, and each entry nests its own
 * items and history.
 */
package eu.kanade.tachiyomi.data.backup.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** The whole backup: library entries with their items and history, and the categories. */
@Serializable
data class Backup(
    @ProtoNumber(1) val backupManga: List<BackupManga> = emptyList(),
    @ProtoNumber(2) val backupCategories: List<BackupCategory> = emptyList(),
    @ProtoNumber(3) val backupAnime: List<BackupAnime> = emptyList(),
    @ProtoNumber(4) val backupAnimeCategories: List<BackupCategory> = emptyList(),
)

/**
 * Manga entries refer to a category by its order value, since their categories list holds these
 * values.
 */
@Serializable
data class BackupCategory(
    @ProtoNumber(1) val name: String,
    @ProtoNumber(2) val order: Long = 0,
    @ProtoNumber(3) val flags: Long = 0,
)

/** categories holds the order values of the entry's categories. */
@Serializable
data class BackupManga(
    @ProtoNumber(1) val source: Long,
    @ProtoNumber(2) val url: String,
    @ProtoNumber(3) val title: String = "",
    @ProtoNumber(4) val artist: String? = null,
    @ProtoNumber(5) val author: String? = null,
    @ProtoNumber(6) val description: String? = null,
    @ProtoNumber(7) val genre: List<String> = emptyList(),
    @ProtoNumber(8) val status: Int = 0,
    @ProtoNumber(9) val thumbnailUrl: String? = null,
    @ProtoNumber(10) val dateAdded: Long = 0,
    @ProtoNumber(11) val favorite: Boolean = true,
    @ProtoNumber(12) val chapters: List<BackupChapter> = emptyList(),
    @ProtoNumber(13) val categories: List<Long> = emptyList(),
    @ProtoNumber(14) val history: List<BackupHistory> = emptyList(),
)

/**
 * A chapterNumber below 0, such as the default -1, is shown as "?" by formatNumber.
 */
@Serializable
data class BackupChapter(
    @ProtoNumber(1) val url: String,
    @ProtoNumber(2) val name: String,
    @ProtoNumber(3) val scanlator: String? = null,
    @ProtoNumber(4) val read: Boolean = false,
    @ProtoNumber(5) val bookmark: Boolean = false,
    @ProtoNumber(6) val lastPageRead: Long = 0,
    @ProtoNumber(7) val dateFetch: Long = 0,
    @ProtoNumber(8) val dateUpload: Long = 0,
    @ProtoNumber(9) val chapterNumber: Float = -1f,
    @ProtoNumber(10) val sourceOrder: Long = 0,
)

/** url is the chapter's; lastRead is in epoch milliseconds. */
@Serializable
data class BackupHistory(
    @ProtoNumber(1) val url: String,
    @ProtoNumber(2) val lastRead: Long,
    @ProtoNumber(3) val readDuration: Long = 0,
)

/**
 * id is the entry's id in the backup; a season has the id of its parent in parentId.
 */
@Serializable
data class BackupAnime(
    @ProtoNumber(1) val id: Long,
    @ProtoNumber(2) val source: Long,
    @ProtoNumber(3) val url: String,
    @ProtoNumber(4) val title: String = "",
    @ProtoNumber(5) val artist: String? = null,
    @ProtoNumber(6) val author: String? = null,
    @ProtoNumber(7) val description: String? = null,
    @ProtoNumber(8) val genre: List<String> = emptyList(),
    @ProtoNumber(9) val status: Int = 0,
    @ProtoNumber(10) val thumbnailUrl: String? = null,
    @ProtoNumber(11) val dateAdded: Long = 0,
    @ProtoNumber(12) val favorite: Boolean = true,
    @ProtoNumber(13) val episodes: List<BackupEpisode> = emptyList(),
    @ProtoNumber(14) val categories: List<Long> = emptyList(),
    @ProtoNumber(15) val history: List<BackupAnimeHistory> = emptyList(),
    @ProtoNumber(16) val parentId: Long? = null,
    @ProtoNumber(17) val seasonNumber: Double = -1.0,
)

/**
 * Field numbers match BackupChapter only up to bookmark. The watch position takes numbers 6 and 7,
 * so the fields after it are shifted by one compared with BackupChapter.
 */
@Serializable
data class BackupEpisode(
    @ProtoNumber(1) val url: String,
    @ProtoNumber(2) val name: String,
    @ProtoNumber(3) val scanlator: String? = null,
    @ProtoNumber(4) val seen: Boolean = false,
    @ProtoNumber(5) val bookmark: Boolean = false,
    @ProtoNumber(6) val lastSecondSeen: Long = 0,
    @ProtoNumber(7) val totalSeconds: Long = 0,
    @ProtoNumber(8) val episodeNumber: Float = -1f,
    @ProtoNumber(9) val dateFetch: Long = 0,
    @ProtoNumber(10) val dateUpload: Long = 0,
    @ProtoNumber(11) val sourceOrder: Long = 0,
)

/** url is the episode's; lastSeen is in epoch milliseconds. */
@Serializable
data class BackupAnimeHistory(
    @ProtoNumber(1) val url: String,
    @ProtoNumber(2) val lastSeen: Long,
)
