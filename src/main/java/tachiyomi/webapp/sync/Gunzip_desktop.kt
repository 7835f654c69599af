/*
 * Decompresses a gzip byte array fully into memory on the JVM.
 */
package tachiyomi.webapp.sync

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

suspend fun gunzip(data: ByteArray): ByteArray =
    GZIPInputStream(ByteArrayInputStream(data)).readBytes()
