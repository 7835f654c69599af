/*
 * Renders one web update row. It casts the indexed item to WUpdate, builds a
 * MangaUpdatesWithRelations from that item's fields, and passes it to the shared
 * MangaUpdatesUiItem. The open callback fills two callback slots, so either one shows a loading
 * message through onError and sets detail.
 */
package tachiyomi.webapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import eu.kanade.presentation.updates.manga.components.MangaUpdatesUiItem

import tachiyomi.domain.entries.manga.model.MangaCover
import tachiyomi.domain.updates.manga.model.MangaUpdatesWithRelations
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WUpdate

@Composable
internal fun LazyItemScope.UpdatesViewItem(
    items: List<Any?>,
    onError: (String) -> Unit,
    sources: MutableState<List<WSource>>,
    detail: MutableState<Pair<WUpdate, UpdateTarget?>?>,
    index: Int,
) {
        // Throws ClassCastException if the item at index is not a WUpdate.
        val u = items[index] as WUpdate
        // A source id that is not numeric falls back to 0.
        val sid = u.sourceId.toLongOrNull() ?: 0L
        // Manga and chapter ids are hashes of the URLs, so equal URLs always give equal ids, while
        // different URLs can collide.
        val mid = u.mangaUrl.hashCode().toLong()
        // Keyed on u and onError, so the callback is rebuilt only when either changes; it sets
        // detail with no target yet.
        val open = remember(u, onError) { { onError("Loading…"); detail.value = u to null } }
        MangaUpdatesUiItem(
            MangaUpdatesWithRelations(
                mangaId = mid, mangaTitle = u.mangaTitle, chapterId = u.itemUrl.hashCode().toLong(),
                chapterName = u.itemName, scanlator = null, read = false, bookmark = false,
                lastPageRead = 0, sourceId = sid, dateFetch = u.fetchedAt,
                coverData = MangaCover(
                    mangaId = mid, sourceId = sid, isMangaFavorite = true, url = u.thumbnailUrl, lastModified = 0,
                ),
            ),
            false,
            null,
            open,
            EmptyUpdateAction,
            open,
            null,
            {},
            {},
        )
}
