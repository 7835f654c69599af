/*
 * Treats manga entries and manga sources as local when their source id equals zero.
 */
package tachiyomi.source.local.entries.manga

import eu.kanade.tachiyomi.source.MangaSource
import tachiyomi.domain.entries.manga.model.Manga

private const val LOCAL_SOURCE_ID = 0L

fun Manga.isLocal(): Boolean = source == LOCAL_SOURCE_ID

fun MangaSource.isLocal(): Boolean = id == LOCAL_SOURCE_ID
