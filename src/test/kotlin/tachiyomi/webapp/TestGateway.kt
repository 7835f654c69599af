package tachiyomi.webapp

import stubs.GatewayStub
import tachiyomi.webapp.api.Gateway
import java.io.File

/**
 * Gateway stand-ins for tests. On first use it starts [shared], whose /anilist the AniList client
 * is pointed at before anything reads that setting.
 */
object TestGateway {
    val shared: GatewayStub = GatewayStub().apply {
        start()
        System.setProperty("anibookshelf.anilist", "$baseUrl/anilist")
        // persistSet drops its write silently when the home folder is missing.
        File(System.getProperty("user.home")).mkdirs()
    }

    /** A fresh stand-in with its own state, on a free port (after [shared] is up). */
    fun start(): GatewayStub = shared.let { GatewayStub().apply { start() } }

    /** A client of [stub], signed in as the data file's first account. */
    suspend fun signedIn(stub: GatewayStub = start()): Gateway {
        val account = stub.accounts.first()
        return Gateway(stub.baseUrl, token = null).apply { login(account.email, account.password) }
    }
}
