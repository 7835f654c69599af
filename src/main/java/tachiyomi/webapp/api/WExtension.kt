package tachiyomi.webapp.api

import kotlinx.serialization.Serializable

/** A source extension from a repository. */
@Serializable
data class WExtension(
  val name: String,
  val pkg: String,
  val lang: String = "",
  val version: String = "",
  val nsfw: Boolean = false,
  val apkUrl: String = "",
  val repoUrl: String = "",
  val installed: Boolean = false,
)
