/*
 * Checks the alert raised when a document arrives. The base class starts the stub with the seeded
 * clerk signed in and soundEnabled set by the subclass. With the queue showing, it creates a new
 * RR through the app's own API, then goes to Settings and back so the queue polls again. Once the
 * one-new-document banner shows, it reports whether the default vibrator is running. The sound-on
 * subclass expects a buzz and then checks the two scan tones; the sound-off subclass expects no
 * buzz.
 */
package th.co.welvifen.wh55.alert

import android.media.ToneGenerator
import android.os.Looper
import android.os.VibratorManager
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.ShadowVibrator
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.waitForText

/** A new document reaching the queue rings and buzzes, unless sound is off in Settings. */
abstract class ArrivalAlertTest(private val sound: Boolean) {
    protected val warehouse = WarehouseRule(settings = { it.copy(soundEnabled = sound) })
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Outer rule first: the stub and the saved settings must exist before MainActivity launches,
     * and the server stops only after the activity is gone.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    protected fun newDocumentArrives(): Boolean {
        // Cleared first so the result reflects only what happens from here on.
        ShadowVibrator.reset()
        compose.waitForText("RL-000101")
        val c = warehouse.app.container
        runBlocking { c.palletApi.createRr(c.settings.settings.first().server, "PO-77", "") as ApiResult.Success }
        // Coming back to the queue polls it again.
        compose.onNodeWithText("ตั้งค่า").performClick()
        compose.waitForText("ย้อนกลับ")
        compose.onNodeWithText("ย้อนกลับ").performClick()
        compose.waitForText("มีเอกสารเข้าคิวใหม่ 1 ฉบับ")
        shadowOf(Looper.getMainLooper()).idle()
        val vibrator = warehouse.app.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        return shadowOf(vibrator).isVibrating
    }
}

@RunWith(AndroidJUnit4::class)
class SoundOnAlertTest : ArrivalAlertTest(sound = true) {
    @Test
    fun arrivalBuzzesAndScanCuesPlayTheirTones() {
        assertTrue(newDocumentArrives())
        ShadowToneGenerator.reset()
        val alerts = warehouse.app.container.alerts
        alerts.scanOk()
        alerts.scanError()
        shadowOf(Looper.getMainLooper()).idle()
        // Tones are compared in call order with their lengths: the OK beep at 120 ms, then the
        // error tone at 400 ms.
        assertEquals(
            listOf(ToneGenerator.TONE_PROP_BEEP to 120, ToneGenerator.TONE_SUP_ERROR to 400),
            ShadowToneGenerator.getPlayedTones().map { it.type() to it.duration().toMillis().toInt() },
        )
    }
}

@RunWith(AndroidJUnit4::class)
class SoundOffAlertTest : ArrivalAlertTest(sound = false) {
    @Test
    fun arrivalIsSilent() = assertFalse(newDocumentArrives())
}
