/*
 * Pairs an anime id with an optional last-seen instant.
 */
package view

import kotlinx.datetime.Instant

public data class AnimehistorystatsView(
  public val anime_id: Long,
  public val lastSeen: Instant?,
)
