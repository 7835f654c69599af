package eu.kanade.tachiyomi.animesource.model

/** One playable video of an episode; resolution is the height in pixels when known. */
data class Video(
    val videoUrl: String,
    val videoTitle: String,
    val resolution: Int? = null,
)
