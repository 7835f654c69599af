/*
 * One extension repository row: base URL, names, website and signing fingerprint.
 */
package data

public data class Extension_repos(
  public val base_url: String,
  public val name: String,
  public val short_name: String?,
  public val website: String,
  public val signing_key_fingerprint: String,
)
