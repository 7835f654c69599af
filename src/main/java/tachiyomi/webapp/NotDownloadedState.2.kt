package tachiyomi.webapp

import tachiyomi.domain.download.model.MangaDownloadState

/**
 * Always reports NOT_DOWNLOADED, whatever the actual download state.
 */
internal object NotDownloadedState : () -> MangaDownloadState {
    override fun invoke(): MangaDownloadState = MangaDownloadState.NOT_DOWNLOADED
}
