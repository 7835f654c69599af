/*
 * Holds one row of the deletable-anime view: id, source and fetch type.
 */
package view

import eu.kanade.tachiyomi.animesource.model.FetchType

data class AnimedeletableView(
    val _id: Long,
    val source: Long,
    val fetch_type: FetchType
)
