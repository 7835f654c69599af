package tachiyomi.webapp

import tachiyomi.webapp.api.WManga
import tachiyomi.webapp.api.WSource

/**
 * What a clicked update resolves to: the installed source and the entry to open. It is the same
 * pair OpenUpdateAction fills in, so UpdatesView can hand one to the other.
 */
typealias UpdateTarget = Pair<WSource, WManga>
