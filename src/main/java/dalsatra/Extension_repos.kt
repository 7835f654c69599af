/*
 * Immutable record describing an extension repository, in which only short_name may be null.
 */
package dalsatra

data class Extension_repos(
    val base_url: String,
    val name: String,
    val short_name: String?,
    val website: String,
    val signing_key_fingerprint: String,
)
