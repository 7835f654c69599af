/*
 * Immutable record tying a local anime_id to a remote_id under a sync_id, with progress, score,
 * status and dates; only library_id may be null.
 */
package dalsatra

public data class Anime_sync(
  public val _id: Long,
  public val anime_id: Long,
  public val sync_id: Long,
  public val remote_id: Long,
  public val library_id: Long?,
  public val title: String,
  public val last_episode_seen: Double,
  public val total_episodes: Long,
  public val status: Long,
  public val score: Double,
  public val remote_url: String,
  public val start_date: Long,
  public val finish_date: Long,
  public val private_: Boolean,
)
