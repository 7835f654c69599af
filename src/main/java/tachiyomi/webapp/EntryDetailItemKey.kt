package tachiyomi.webapp

import tachiyomi.webapp.api.WEpisode

/**
 * Maps a list index to the key of the episode at that index.
 */
class EntryDetailItemKey(
    private val key: (WEpisode) -> Any,
    private val items: List<WEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
