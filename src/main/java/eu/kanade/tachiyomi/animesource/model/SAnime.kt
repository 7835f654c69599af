package eu.kanade.tachiyomi.animesource.model

/** An anime entry as a source sees it; fields are filled in place. */
class SAnime {
    var url: String = ""
    var title: String = ""
    var artist: String? = null
    var author: String? = null
    var description: String? = null
    var genre: String? = null
    var status: Int = 0
    var thumbnail_url: String? = null
    var initialized: Boolean = false

    companion object {
        fun create() = SAnime()
    }
}
