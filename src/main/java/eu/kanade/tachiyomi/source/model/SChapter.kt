package eu.kanade.tachiyomi.source.model

/** One chapter as a source sees it; chapter_number is -1 when unknown. */
class SChapter {
    var url: String = ""
    var name: String = ""
    var date_upload: Long = 0
    var chapter_number: Float = -1f
    var scanlator: String? = null

    companion object {
        fun create() = SChapter()
    }
}
