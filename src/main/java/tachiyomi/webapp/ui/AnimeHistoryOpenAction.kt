/*
 * Binds one anime id to the open callback, so calling the action opens it with no arguments.
 */
package tachiyomi.webapp.ui

internal class AnimeHistoryOpenAction(
    private val openAnime: suspend (Long) -> Unit,
    private val animeId: Long,
) {
    suspend operator fun invoke() {
        openAnime(animeId)
    }
}
