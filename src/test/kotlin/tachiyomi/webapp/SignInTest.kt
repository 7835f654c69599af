package tachiyomi.webapp

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import tachiyomi.webapp.api.Gateway

/** Sign in keeps the token for later calls and the next start; sign out forgets it. */
class SignInTest {
    @Test
    fun `sign in keeps the token, a wrong password shows the gateway's error, sign out forgets it`() = runBlocking {
        val stub = TestGateway.start()
        val account = stub.accounts.first()
        val gateway = Gateway(stub.baseUrl)

        val wrong = assertThrows<IllegalStateException> { runBlocking { gateway.login(account.email, "not-it") } }
        assertEquals("Wrong email or password", wrong.message)

        val result = gateway.login(account.email, account.password)
        assertEquals(result.token, persistGet(Gateway.TOKEN_KEY))
        // The next start builds its client from the kept token, which a signed-in call needs.
        assertEquals(listOf("1001", "1002", "2001"), Gateway(stub.baseUrl).sources().map { it.id })

        gateway.logout()
        assertNull(persistGet(Gateway.TOKEN_KEY))
        val signedOut = assertThrows<IllegalStateException> { runBlocking { gateway.sources() } }
        assertEquals("Not signed in", signedOut.message)
        stub.stop()
    }
}
