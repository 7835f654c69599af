package eu.kanade.tachiyomi.animesource.model

/** One episode as a source sees it; episode_number is -1 when unknown. */
class SEpisode {
    var url: String = ""
    var name: String = ""
    var episode_number: Float = -1f
    var date_upload: Long = 0
    var scanlator: String? = null

    companion object {
        fun create() = SEpisode()
    }
}
