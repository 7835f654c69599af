/*
 * Holds one decoded row of the animes table as an immutable value. Its 31 properties follow the
 * column order of the SELECTs in AnimesQueries, so the constructor reference ::Animes fits as a
 * row mapper. Equality, hashing and copy come from the data class and cover all 31 fields.
 */
package dalsatra

import app.cash.sqldelight.ColumnAdapter
import eu.kanade.tachiyomi.animesource.model.AnimeUpdateStrategy
import eu.kanade.tachiyomi.animesource.model.FetchType

/**
 * One row of the animes table. A season has its parent's _id in parent_id. genre,
 * update_strategy and fetch_type are stored as TEXT and INTEGER and decoded through the [Adapter].
 */
public data class Animes(
  public val _id: Long,
  public val source: Long,
  public val url: String,
  public val artist: String?,
  public val author: String?,
  public val description: String?,
  public val genre: List<String>?,
  public val title: String,
  public val status: Long,
  public val thumbnail_url: String?,
  public val favorite: Boolean,
  public val last_update: Long?,
  public val next_update: Long?,
  public val initialized: Boolean,
  public val viewer: Long,
  public val episode_flags: Long,
  public val cover_last_modified: Long,
  public val date_added: Long,
  public val update_strategy: AnimeUpdateStrategy,
  public val calculate_interval: Long,
  public val last_modified_at: Long,
  public val favorite_modified_at: Long?,
  public val version: Long,
  public val is_syncing: Long,
  public val fetch_type: FetchType,
  public val parent_id: Long?,
  public val season_flags: Long,
  public val season_number: Double,
  public val season_source_order: Long,
  public val background_url: String?,
  public val background_last_modified: Long,
) {
  /**
   * Encode runs before a bind and decode runs after a read. A null genre bypasses its adapter in
   * both directions, while the row reader always decodes update_strategy and fetch_type through
   * theirs.
   */
  public class Adapter(
    public val genreAdapter: ColumnAdapter<List<String>, String>,
    public val update_strategyAdapter: ColumnAdapter<AnimeUpdateStrategy, Long>,
    public val fetch_typeAdapter: ColumnAdapter<FetchType, Long>,
  )
}
