package tachiyomi.webapp.ui

/**
 * Binds one manga id; invoking it opens that manga.
 */
private class MangaHistoryOpenAction(
    private val openManga: suspend (Long) -> Unit,
    private val mangaId: Long,
) {
    suspend operator fun invoke() {
        openManga(mangaId)
    }
}
