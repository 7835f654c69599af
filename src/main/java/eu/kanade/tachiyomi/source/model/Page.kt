package eu.kanade.tachiyomi.source.model

/** One page of a chapter; imageUrl stays null until the source resolves it. */
class Page(
    val index: Int,
    val url: String = "",
    var imageUrl: String? = null,
)
