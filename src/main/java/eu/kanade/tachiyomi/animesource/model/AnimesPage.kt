/*
 * Holds one page of browse or search results and whether another page follows.
 */
package eu.kanade.tachiyomi.animesource.model

data class AnimesPage(val animes: List<SAnime>, val hasNextPage: Boolean)
