/*
 * Plain, non-serializable holder pairing gzippedBackup bytes with an etag that may be null.
 */
package tachiyomi.webapp.api

class SyncSnapshot(val gzippedBackup: ByteArray, val etag: String?)
