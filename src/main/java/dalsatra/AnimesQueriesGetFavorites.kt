package dalsatra

import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * Builds an [Animes] from the 31 columns of a getFavorites row.
 */
internal val getFavoritesMapper: (
  Long, Long, String, String?, String?, String?, List<String>?, String, Long, String?, Boolean, Long?, Long?,
  Boolean, Long, Long, Long, Long, AnimeUpdateStrategy, Long, Long, Long?, Long, Long, FetchType, Long?, Long,
  Double, Long, String?, Long,
) -> Animes = ::Animes
