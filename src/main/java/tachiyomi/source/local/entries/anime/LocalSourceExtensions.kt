/*
 * Treats anime entries and anime sources as local when their source id equals zero.
 */
package tachiyomi.source.local.entries.anime

import eu.kanade.tachiyomi.animesource.AnimeSource
import tachiyomi.domain.entries.anime.model.Anime

private const val LOCAL_SOURCE_ID = 0L

fun Anime.isLocal(): Boolean = source == LOCAL_SOURCE_ID

fun AnimeSource.isLocal(): Boolean = id == LOCAL_SOURCE_ID
