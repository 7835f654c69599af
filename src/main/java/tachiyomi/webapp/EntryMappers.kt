package tachiyomi.webapp

import eu.kanade.tachiyomi.source.model.SManga
import tachiyomi.domain.entries.manga.model.Manga
import tachiyomi.webapp.api.WManga

/** A source's entry as the gateway models it, field for field. */
fun SManga.toWManga(): WManga = WManga(
    url = url,
    title = title,
    artist = artist,
    author = author,
    description = description,
    genre = genre,
    status = status,
    thumbnailUrl = thumbnail_url,
    initialized = initialized,
)

/**
 * The domain entry of a gateway entry under [sourceId]; a source id that is not numeric becomes
 * -1, and the genre string is split on ", " into its list.
 */
fun WManga.toDomainManga(sourceId: String): Manga = Manga(
    source = sourceId.toLongOrNull() ?: -1,
    url = url,
    title = title,
    artist = artist,
    author = author,
    description = description,
    genre = genre?.split(", "),
    status = status.toLong(),
    thumbnailUrl = thumbnailUrl,
    initialized = initialized,
)
