package eu.kanade.tachiyomi.animesource.model

/**
 * One playable video of an episode; resolution is the height in pixels when known, headers the
 * name-value pairs its host needs on each request.
 */
data class Video(
    val videoUrl: String,
    val videoTitle: String,
    val resolution: Int? = null,
    val headers: List<Pair<String, String>> = emptyList(),
)
