/*
 * Fetches one entry's details and its chapter or episode list through the gateway and publishes
 * them as a single State snapshot for a screen. Construction starts refresh, which runs in the
 * screen model's coroutine scope and makes its gateway calls one after another. A run that
 * completes replaces the whole state, while any thrown error keeps the earlier data and records a
 * message.
 */
package tachiyomi.webapp.screenmodel

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.webapp.api.AniList
import tachiyomi.webapp.api.Gateway
import tachiyomi.webapp.api.WChapter
import tachiyomi.webapp.api.WEpisode
import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource
import tachiyomi.webapp.api.WTrack
import tachiyomi.webapp.di.WebServices

/**
 * Loads a single entry's metadata and its chapter/episode list through the
 * [Gateway].
 */
class EntryDetailsScreenModel(
    private val gateway: Gateway,
    private val source: WSource,
    private val entry: WManga,
    private val isAnime: Boolean,
) : StateScreenModel<EntryDetailsScreenModel.State>(State()) {

    /**
     * Loading starts at construction, so the default State with loading true is what the screen
     * first sees.
     */
    init {
        refresh()
    }

    data class State(
        val details: WManga? = null,
        /** Native domain entry (manga only). */
        val domainManga: Manga? = null,
        val chapters: List<WChapter> = emptyList(),
        val episodes: List<WEpisode> = emptyList(),
        val inLibrary: Boolean = false,
        /** AniList access token, or null when none is set. */
        val anilistToken: String? = null,
        /** AniList track binding, or null when unbound. */
        val trackInfo: WTrack? = null,
        val loading: Boolean = true,
        val error: String? = null,
    )

    fun refresh() {
        screenModelScope.launch {
            // The old error is not cleared here; it is cleared only when a successful run replaces
            // the whole state.
            mutableState.update { it.copy(loading = true) }
            runCatching {
                val details = gateway.details(source.id, entry)
                val domainManga = if (isAnime) null else
                    WebServices.getManga.subscribe(entry.url, source.id.toLongOrNull() ?: -1L).firstOrNull()
                val chapters = if (isAnime) emptyList() else gateway.chapters(source.id, entry)
                val episodes = if (isAnime) gateway.episodes(source.id, entry) else emptyList()
                // An entry counts as in the library only when both its source id and its url
                // match.
                val inLibrary = gateway.library().any {
                    it.sourceId == source.id && it.url == entry.url
                }
                // A blank token is turned into null, so the state never holds an empty token.
                val anilistToken = gateway.trackers()
                    .firstOrNull { it.tracker == AniList.ID }
                    ?.accessToken
                    ?.takeIf { it.isNotBlank() }
                val trackInfo = gateway.tracks(source.id, entry.url).firstOrNull { it.tracker == AniList.ID }
                // When the entry is in the library, sync the full list size
                // as the seen count; failures here are ignored.
                if (inLibrary) {
                    // For example, a manga with 12 chapters sends a seen count of 12.
                    val count = if (isAnime) episodes.size.toLong() else chapters.size.toLong()
                    runCatching { gateway.setSeen(source.id, entry.url, count) }
                }
                // The error field is left at its default, null, so a successful refresh clears any
                // earlier message.
                State(details, domainManga, chapters, episodes, inLibrary, anilistToken, trackInfo, loading = false)
            }.onSuccess { newState ->
                mutableState.value = newState
            }.onFailure { error ->
                mutableState.update { it.copy(loading = false, error = error.message ?: "Failed to load details") }
            }
        }
    }
}
