package tachiyomi.webapp.screenmodel

import tachiyomi.webapp.api.WFilter

/** True if the filter (or any nested child) has a non-default value. */
internal fun WFilter.isActive(): Boolean =
    select != 0 || bool || tri != 0 || text.isNotBlank() || sortIndex >= 0 || children.any { it.isActive() }
