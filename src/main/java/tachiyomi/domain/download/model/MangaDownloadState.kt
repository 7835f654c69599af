package tachiyomi.domain.download.model

/** Where a chapter stands in downloading; this program downloads nothing. */
enum class MangaDownloadState {
    NOT_DOWNLOADED,
    QUEUE,
    DOWNLOADING,
    DOWNLOADED,
    ERROR,
}
