package th.co.welvifen.wh55

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.auth.SignedInUser
import th.co.welvifen.wh55.data.settings.AppSettings
import th.co.welvifen.wh55.data.settings.BroadcastPresets

/** Seeded clerk of stubs/seed.json. */
const val CLERK = "somchai"
const val CLERK_PASSWORD = "pass1234"

/**
 * Starts the stub warehouse server for one test and, before MainActivity starts, points the app
 * at it ([configured]) and signs the seeded clerk in ([signedIn]). Chain it outside the compose
 * rule. The app's DataStores outlive one test in this JVM, so both are written every time.
 */
class WarehouseRule(
    private val signedIn: Boolean = true,
    private val configured: Boolean = true,
    private val settings: (AppSettings) -> AppSettings = { it },
    private val prepare: (StubServer) -> Unit = {},
) : ExternalResource() {
    lateinit var server: StubServer
    val app: Wh55App get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = StubServer.start().also(prepare)
        val c = app.container
        runBlocking {
            c.settings.save(settings(AppSettings(serverUrl = server.baseUrl, configured = configured)))
            c.session.ready.first { it }
            c.session.signOut()
            if (signedIn) {
                val login = c.authApi.login(c.settings.settings.first().server, CLERK, CLERK_PASSWORD, "test")
                val r = (login as ApiResult.Success).value
                c.session.signIn(r.token, SignedInUser(r.user.username, r.user.displayName))
            }
        }
    }

    override fun after() = server.stop()

    /** A hardware scan: the default scanner preset's broadcast, as the device's scanner app sends it. */
    fun scan(value: String) {
        val preset = BroadcastPresets.first()
        app.sendBroadcast(Intent(preset.action).putExtra(preset.extra, value))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits until a node whose text contains [text] exists. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
