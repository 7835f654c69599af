/*
 * Binds one manga id to the open callback, so calling the action opens it with no arguments.
 */
package tachiyomi.webapp.ui

internal class MangaHistoryOpenAction(
    private val openManga: suspend (Long) -> Unit,
    private val mangaId: Long,
) {
    suspend operator fun invoke() {
        openManga(mangaId)
    }
}
