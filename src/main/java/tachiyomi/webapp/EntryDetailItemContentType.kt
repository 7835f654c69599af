/*
 * Maps a list index to the content type of the episode at that index.
 */
package tachiyomi.webapp

import tachiyomi.webapp.api.WEpisode

class EntryDetailItemContentType(
    private val contentType: (WEpisode) -> Any?,
    private val items: List<WEpisode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
