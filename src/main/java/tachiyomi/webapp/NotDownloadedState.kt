/*
 * A supplier that always reports the not-downloaded state when called.
 */
package tachiyomi.webapp

import tachiyomi.domain.download.model.MangaDownloadState

object NotDownloadedState : () -> MangaDownloadState {
    override fun invoke(): MangaDownloadState = MangaDownloadState.NOT_DOWNLOADED
}
