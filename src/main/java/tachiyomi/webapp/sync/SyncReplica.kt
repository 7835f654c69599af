package tachiyomi.webapp.sync

import eu.kanade.tachiyomi.data.backup.models.Backup
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import tachiyomi.webapp.api.Gateway

/** Fetches the gateway's backup for the local replica, only when it changed since the last pull. */
object SyncReplica {

    /** The etag of the last backup pulled; null before the first, so that one is always sent. */
    var lastEtag: String? = null

    /** The backup, or null when the gateway says it still has [lastEtag]. */
    @OptIn(ExperimentalSerializationApi::class)
    suspend fun pull(gateway: Gateway): Backup? {
        val snapshot = gateway.snapshot(lastEtag) ?: return null
        val backup = ProtoBuf.decodeFromByteArray<Backup>(gunzip(snapshot.gzippedBackup))
        // Kept only once the backup decodes, so a broken one is fetched again next time.
        lastEtag = snapshot.etag
        return backup
    }
}
