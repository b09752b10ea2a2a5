/*
 * Drives the container's auth and receive-queue clients directly against a fresh stub server, with
 * no UI. One test signs the seeded clerk in, reads the queue, and checks that asking again with
 * the returned version reports no change. The other checks how a wrong password surfaces.
 */
package th.co.welvifen.wh55.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import th.co.welvifen.wh55.CLERK
import th.co.welvifen.wh55.CLERK_PASSWORD
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.auth.SignedInUser

/** The app's own API clients, as its container builds them, against the stub server. */
@RunWith(AndroidJUnit4::class)
class ServerApiTest {
    /**
     * Not signed in, so the first test does its own login and the second starts with no session.
     */
    @get:Rule val warehouse = WarehouseRule(signedIn = false)

    @Test
    fun loginThenQueueHoldsTheSeededDocuments() = runBlocking {
        val c = warehouse.app.container
        val server = ServerConfig(warehouse.server.baseUrl)
        val login = c.authApi.login(server, CLERK, CLERK_PASSWORD, "test") as ApiResult.Success
        c.session.signIn(login.value.token, SignedInUser(login.value.user.username, login.value.user.displayName))
        val queue = (c.api.receiveQueue(server) as ApiResult.Success).value
        // Asked without a version, the first read is expected to report a change.
        assertTrue(queue.changed)
        assertTrue(queue.documents.map { it.documentNo }.containsAll(listOf("RL-000101", "RR-000201", "RL-000102")))
        // The same version back means nothing changed.
        assertEquals(false, (c.api.receiveQueue(server, queue.version) as ApiResult.Success).value.changed)
    }

    @Test
    fun wrongPasswordFailsWithTheServerMessage() = runBlocking {
        val r = warehouse.app.container.authApi.login(ServerConfig(warehouse.server.baseUrl), CLERK, "nope", "test")
        r as ApiResult.Failure
        // A refused login is a SERVER failure that carries the server's own text, not a network
        // failure.
        assertEquals(FailureKind.SERVER, r.kind)
        assertEquals("ชื่อผู้ใช้ $CLERK หรือรหัสผ่านไม่ถูกต้อง", r.message)
    }
}
