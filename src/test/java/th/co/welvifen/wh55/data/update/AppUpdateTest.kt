/*
 * Exercises the self-update path against a stub that offers a newer build. The base class has the
 * stub advertise the given APK as 1.34 with a release note, or nothing when the APK is null. It
 * grants install permission and waits for the offer on the queue. The subclasses check the install
 * through PackageInstaller and its status broadcasts, the same offer from Settings, recovery after
 * a cancelled download, refusal of a corrupted file, and the up-to-date state when there is no
 * APK.
 */
package th.co.welvifen.wh55.data.update

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.waitForText
import java.io.File

/** The newer build the stub serves: target/stub-update.apk (versionCode 34), copied per test. */
private fun newerApk(): File =
    File.createTempFile("wh55-", ".apk").also { File("target/stub-update.apk").copyTo(it, overwrite = true) }

abstract class UpdateTest(apk: File?) {
    /**
     * The note passed here is the text tapUpdate later expects to find on screen.
     */
    protected val warehouse = WarehouseRule(prepare = { it.setLatestApk(apk, "1.34", "แอป WH55", "แก้การนับพาเลส") })
    protected val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    protected val updater get() = warehouse.app.container.updater

    /** Install permission granted, and the newer build offered. */
    protected fun awaitOffer() {
        shadowOf(warehouse.app.packageManager).setCanRequestPackageInstalls(true)
        compose.waitForText("มีแอปเวอร์ชันใหม่ · 1.34")
    }

    protected fun tapUpdate() {
        awaitOffer()
        compose.onNodeWithText("แก้การนับพาเลส").assertExists()
        compose.onNodeWithText("อัปเดตเลย").performClick()
    }
}

@RunWith(AndroidJUnit4::class)
class InstallUpdateTest : UpdateTest(newerApk()) {
    @Test
    fun queueOffersTheNewerBuildAndInstallsIt() {
        tapUpdate()
        val installer = warehouse.app.packageManager.packageInstaller
        compose.waitUntil(20_000) { installer.allSessions.isNotEmpty() }
        val session = installer.allSessions.single()
        assertEquals(warehouse.app.packageName, session.appPackageName)
        // The session is committed with a PendingIntent to UpdateInstallReceiver. Robolectric's
        // installer answers every commit at once without EXTRA_STATUS; a device answers with a
        // status, as sent here.
        fun committed() = PendingIntent.getBroadcast(
            warehouse.app, session.sessionId, Intent(warehouse.app, UpdateInstallReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE,
        )
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so committed() stays null until
        // the app has created one for this session id and receiver. Waiting also for Downloading
        // to end keeps the later state checks from running before the download is done.
        compose.waitUntil(20_000) { committed() != null && updater.state.value !is UpdateState.Downloading }
        shadowOf(Looper.getMainLooper()).idle()
        val status = committed()!!
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // PENDING_USER_ACTION with a confirm intent is expected to make the receiver start that
        // intent. The started activity needs FLAG_ACTIVITY_NEW_TASK because it is launched from a
        // receiver's context, not an activity.
        status.send(warehouse.app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(warehouse.app).nextStartedActivity
        assertEquals(confirm.action, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A SUCCESS status should return the updater to UpToDate.
        status.send(warehouse.app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateState.UpToDate, updater.state.value)
    }

    @Test
    fun theSettingsCardInstallsTheOfferedUpdate() {
        awaitOffer()
        compose.onNodeWithText("ตั้งค่า").performClick()
        compose.waitForText("เวอร์ชันแอป 1.33")
        // The card may sit below the visible area, so it is scrolled into view before the tap.
        compose.onNodeWithText("อัปเดตเลย").performScrollTo().performClick()
        compose.waitUntil(20_000) { warehouse.app.packageManager.packageInstaller.allSessions.isNotEmpty() }
    }

    @Test
    fun aCancelledDownloadOffersTheUpdateAgain() {
        awaitOffer()
        runBlocking {
            val server = warehouse.app.container.settings.settings.first().server
            // UNDISPATCHED runs downloadAndInstall up to its first suspension, and cancelAndJoin
            // then cancels it there. The state must fall back to Available.
            launch(start = CoroutineStart.UNDISPATCHED) { updater.downloadAndInstall(server) }.cancelAndJoin()
        }
        assertTrue(updater.state.value is UpdateState.Available)
    }
}

@RunWith(AndroidJUnit4::class)
class CorruptUpdateTest : UpdateTest(newerApk().also { corrupt = it }) {
    @Test
    fun aDownloadThatFailsItsChecksumIsRefused() {
        compose.waitForText("มีแอปเวอร์ชันใหม่ · 1.34")
        // One byte is appended after the offer is shown. The test relies on the stub serving the
        // file as it is at download time, so the download no longer matches what was offered.
        corrupt!!.appendBytes(byteArrayOf(1))
        tapUpdate()
        compose.waitForText("ไฟล์ที่โหลดมาไม่ครบหรือเสีย กรุณาลองใหม่")
        // Refusal means no install session was ever opened.
        assertEquals(0, warehouse.app.packageManager.packageInstaller.allSessions.size)
    }

    companion object { var corrupt: File? = null }
}

@RunWith(AndroidJUnit4::class)
class NoUpdateTest : UpdateTest(null) {
    @Test
    fun withoutALatestApkTheAppIsUpToDate() {
        compose.waitUntil(20_000) { updater.state.value == UpdateState.UpToDate }
        compose.onNodeWithText("ตั้งค่า").performClick()
        compose.waitForText("เวอร์ชันแอป 1.33")
        // performScrollTo fails when no such node exists, so it also serves as the assertion.
        compose.onNodeWithText("✓ แอปเป็นเวอร์ชันล่าสุดแล้ว").performScrollTo()
    }
}
