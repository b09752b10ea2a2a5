/*
 * Checks how scanner input reaches the scan test screen under each ScannerMode. The base class
 * saves the mode and opens the screen from Settings once the queue has loaded. It can also replay
 * digits as timed key events on the activity. The broadcast subclass expects each scan to be
 * classified and logged, typed keys to stay in the focused field, and a broadcast without the
 * expected extra to be reported. The keyboard subclass expects a fast burst ending in Enter to
 * count as one scan.
 */
package th.co.welvifen.wh55.scan

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.settings.BroadcastPresets
import th.co.welvifen.wh55.data.settings.ScannerMode
import th.co.welvifen.wh55.waitForText

/** Scanner input reaching the scan test screen (Settings › ทดสอบสแกน), by broadcast and by key wedge. */
abstract class ScanScreenTest(mode: ScannerMode) {
    protected val warehouse = WarehouseRule(settings = { it.copy(scannerMode = mode) })
    protected val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    protected fun openScanTest() {
        compose.waitForText("RL-000101")
        compose.onNodeWithText("ตั้งค่า").performClick()
        compose.waitForText("ทดสอบสแกน")
        compose.onNodeWithText("ทดสอบสแกน").performScrollTo().performClick()
        compose.waitForText("ยังไม่มีผลสแกน")
    }

    /** Key presses typed [gapMs] apart, as a wedge scanner (or a person) sends them. */
    protected fun type(keys: List<Int>, gapMs: Long) {
        // Each key gets synthetic timestamps: DOWN at t and UP 5 ms later, with the next key gapMs
        // on. With a gap of 10, DOWN times are t, t+10, t+20 and so on.
        var t = SystemClock.uptimeMillis()
        for (code in keys) {
            compose.activity.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
            compose.activity.dispatchKeyEvent(KeyEvent(t, t + 5, KeyEvent.ACTION_UP, code, 0))
            t += gapMs
        }
        compose.waitForIdle()
    }

    /**
     * Digit characters become keycodes by their offset from KEYCODE_0; '8' gives KEYCODE_0 + 8,
     * which is KEYCODE_8.
     */
    protected val barcodeKeys = "8850001000011".map { KeyEvent.KEYCODE_0 + (it - '0') }
}

@RunWith(AndroidJUnit4::class)
class BroadcastScanTest : ScanScreenTest(ScannerMode.BROADCAST) {
    @Test
    fun broadcastScansAreLoggedAndClassified() {
        openScanTest()
        // The newest scan heads the log.
        for ((code, kind) in listOf("RL-000101" to "เอกสาร", "PL-000001" to "พาเลส", "12A-1-1-L" to "Location", "8850001000011" to "Barcode/รหัสสินค้า")) {
            warehouse.scan(code)
            compose.waitForText("$kind · Broadcast")
            compose.onNodeWithText(code).assertExists()
        }
    }

    @Test
    fun keysGoToTheFocusedFieldAndABroadcastWithoutItsExtraIsReported() {
        openScanTest()
        compose.onNodeWithText("ช่องทดสอบ (type phrase / ทดสอบพิมพ์อักขระ)").performClick()
        // In broadcast mode the keys are expected to land only as text in the field, leaving the
        // scan log empty.
        type(barcodeKeys, 5)
        compose.waitForText("8850001000011")
        compose.onNodeWithText("ยังไม่มีผลสแกน").assertExists()

        // The action is right but the only extra is "data". The expected message names the extra
        // it looked for and lists the keys that were present.
        warehouse.app.sendBroadcast(Intent(BroadcastPresets.first().action).putExtra("data", "X"))
        compose.waitForText("แต่ไม่มี extra \"barcode_string\" · key ที่มี: data")
    }
}

@RunWith(AndroidJUnit4::class)
class KeyboardScanTest : ScanScreenTest(ScannerMode.KEYBOARD) {
    @Test
    fun aFastKeyBurstEndingInEnterIsOneScan() {
        openScanTest()
        // Keys 10 ms apart are expected to be fast enough to be taken as one scan.
        type(barcodeKeys + KeyEvent.KEYCODE_ENTER, 10)
        compose.waitForText("Barcode/รหัสสินค้า · Keyboard")
        compose.onNodeWithText("8850001000011").assertExists()
    }
}
