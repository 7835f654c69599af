package eu.kanade.tachiyomi.data.download.anime.model

/** An episode download; only its states are used, as this program downloads nothing. */
class AnimeDownload {
    enum class State {
        NOT_DOWNLOADED,
        QUEUE,
        DOWNLOADING,
        DOWNLOADED,
        ERROR,
    }
}
