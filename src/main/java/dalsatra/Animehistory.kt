/*
 * Row recording when an episode was last seen; last_seen may be null.
 */
package dalsatra

import app.cash.sqldelight.ColumnAdapter
import kotlinx.datetime.Instant

public data class Animehistory(
  public val _id: Long,
  public val episode_id: Long,
  public val last_seen: Instant?,
) {
  /**
   * Holds the ColumnAdapter mapping last_seen between Instant and a stored Long.
   */
  public class Adapter(
    public val last_seenAdapter: ColumnAdapter<Instant, Long>,
  )
}
