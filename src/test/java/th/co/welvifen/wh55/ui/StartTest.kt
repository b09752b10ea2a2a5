/*
 * Walks MainActivity through start-up against the stub. The first class starts unconfigured and
 * signed out, so the app opens on its settings form. It then checks URL validation, the connection
 * probe, saving, a refused and then an accepted login, the queue and logout. The second class
 * starts signed in. It checks that a new session over the same DataStore restores the clerk, and
 * that the connection test run while signed in reports reaching the queue.
 */
package th.co.welvifen.wh55.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import th.co.welvifen.wh55.CLERK
import th.co.welvifen.wh55.CLERK_PASSWORD
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.auth.AuthSession
import th.co.welvifen.wh55.data.auth.DataStoreSessionStore
import th.co.welvifen.wh55.waitForText

/** First start, settings, login, queue and logout, through MainActivity against the stub server. */
@RunWith(AndroidJUnit4::class)
class FirstStartTest {
    /**
     * Both flags are off, so before() saves an unconfigured setting and signs out.
     */
    private val warehouse = WarehouseRule(signedIn = false, configured = false)
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    private fun login(password: String) {
        compose.onNodeWithText("ชื่อผู้ใช้").performTextReplacement(CLERK)
        compose.onNodeWithText("รหัสผ่าน").performTextReplacement(password)
        compose.onNode(hasText("เข้าสู่ระบบ") and hasClickAction()).performClick()
    }

    @Test
    fun settingsThenLoginThenQueueThenLogout() {
        compose.waitForText("Dashboard URL")
        // A lone space is expected to be rejected like an empty URL.
        compose.onNodeWithText("Dashboard URL").performTextReplacement(" ")
        compose.onNodeWithText("บันทึก").performScrollTo().performClick()
        compose.waitForText("กรุณากรอก URL server")

        // Not signed in yet: the server answers the probe with requires_login.
        compose.onNodeWithText("Dashboard URL").performTextReplacement(warehouse.server.baseUrl + "index.php")
        compose.onNodeWithText("ทดสอบการเชื่อมต่อ").performClick()
        compose.waitForText("เชื่อมต่อสำเร็จ · บันทึกแล้วล็อกอินด้วยบัญชีพนักงาน")

        // Saving leads to the login screen, which is recognised by its title text.
        compose.onNodeWithText("บันทึก").performScrollTo().performClick()
        compose.waitForText("คลัง 55 · เครื่องยิง")
        // A wrong password shows the server's message and leaves the form in place for the second
        // attempt.
        login("wrong")
        compose.waitForText("ชื่อผู้ใช้ $CLERK หรือรหัสผ่านไม่ถูกต้อง")
        login(CLERK_PASSWORD)
        compose.waitForText("RL-000101")

        compose.onNodeWithText("จบงาน").performClick()
        compose.onNodeWithText("ออกจากระบบ").performClick()
        compose.waitForText("คลัง 55 · เครื่องยิง")
    }
}

@RunWith(AndroidJUnit4::class)
class SignedInStartTest {
    private val warehouse = WarehouseRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    @Test
    fun sessionSurvivesARestart() {
        compose.waitForText("RL-000101")
        // A new process builds a new session over the same store.
        val fresh = AuthSession(DataStoreSessionStore(warehouse.app), CoroutineScope(Dispatchers.Default))
        // ready emits true once the store has been read; waiting for it keeps user from being
        // checked before it is restored.
        runBlocking { fresh.ready.first { it } }
        assertEquals(CLERK, fresh.user.value?.username)
    }

    @Test
    fun connectionTestFromTheQueueReachesTheQueue() {
        compose.waitForText("RL-000101")
        compose.onNodeWithText("ตั้งค่า").performClick()
        compose.waitForText("ทดสอบการเชื่อมต่อ")
        compose.onNodeWithText("ทดสอบการเชื่อมต่อ").performClick()
        // Unlike the signed-out probe, a signed-in test is expected to report reaching the queue.
        compose.waitForText("เชื่อมต่อสำเร็จ · รอรับ")
    }
}
