/*
 * Checks the KS screens reached from the WH55 queue, on a tall, narrow screen. One test switches
 * the home mode to KS and back, and waits for the saved homeMode to follow each switch. The other
 * tests open a new RR from the queue and scan one product onto a pallet. They then either seal the
 * pallet, store it on its reserved slot and close the RR, or cancel the RR.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.settings.HomeMode
import th.co.welvifen.wh55.waitForText

/** Reaching the KS screens from the WH55 queue: the mode switch and the RR builder. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingPrintManager::class], qualifiers = "w320dp-h1400dp")
class KsModeTest {
    private val warehouse = WarehouseRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    /**
     * Matches only clickable nodes, so a plain label with the same text is not hit.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Reads the saved homeMode. waitUntil polls it because the screen may change before the
     * setting is written.
     */
    private fun homeMode() = runBlocking { warehouse.app.container.settings.settings.first().homeMode }

    @Test fun switchToKsAndBack() {
        // Allows 60 s for the first queue load, longer than the default wait.
        compose.waitForText("RL-000101", 60_000)
        click("Kiosk")
        compose.waitForText("RL-000103")
        compose.waitForText("เที่ยวที่ยังไม่ออกจาก KS")
        compose.waitUntil(5_000) { homeMode() == HomeMode.KS }
        click("คลัง 55")
        compose.waitForText("RL-000101")
        compose.waitUntil(5_000) { homeMode() == HomeMode.WH55 }
    }

    /** Queue → RR dialog → the builder of the new RR-000202, with one product scanned onto a pallet. */
    private fun openRrAndScan() {
        compose.waitForText("RL-000101", 60_000)
        click("ยิงรับ (RR)")
        click("เริ่มรับคืน")
        compose.waitForText("รับของจากโรงงาน (RR)")
        compose.waitForText("RR-000202")
        warehouse.scan("8850002000021")
        // One scan of the product puts 1 piece on the open pallet.
        compose.waitForText("P2002 · ปลากระป๋อง ลัง 48 → 1 ชิ้น")
    }

    @Test fun buildAndCloseRr() {
        openRrAndScan()
        click("ยืนยันพาเลส")
        compose.waitForText("ปิดพาเลส PL-000006 (202-1) แล้ว")
        compose.onNodeWithText("รอวาง 1", substring = true).assertExists()

        // The RR cannot close while its sealed pallet waits for its reserved slot.
        click("ของเข้าครบแล้ว · ปิด RR")
        // Closing is refused while the sealed pallet has not been placed, and the message names
        // that pallet.
        compose.waitForText("ยังไม่ได้วาง 1 พาเลส: PL-000006")

        // Tapping the sealed pallet opens its put-away; scanning the reserved slot stores it.
        val slot = runBlocking {
            val c = warehouse.app.container
            (c.palletApi.findPallet(c.settings.settings.first().server, "PL-000006") as ApiResult.Success).value.reservedLocationCode!!
        }
        click("PL-000006  ·  เลข 202-1")
        compose.waitForText("วางแล้ว 0/1 พาเลส")
        warehouse.scan(slot)
        compose.waitForText("วาง PL-000006 ที่ $slot แล้ว")
        click("‹ คิว")
        // Back on the builder, the reload shows no pallet waiting for its slot.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("รอวาง", substring = true)).fetchSemanticsNodes().isEmpty() }
        click("ของเข้าครบแล้ว · ปิด RR")
        compose.waitForText("ปิดใบรับ RR-000202 แล้ว")
        // After closing, the cancel action is no longer offered.
        compose.onNode(hasText("ยกเลิก RR นี้") and hasClickAction()).assertDoesNotExist()
    }

    @Test fun cancelRr() {
        openRrAndScan()
        click("ยกเลิก RR นี้")
        compose.waitForText("ยกเลิก RR นี้?")
        click("ยืนยัน")
        compose.waitForText("ยกเลิกใบรับ RR-000202 แล้ว")
        // After cancelling, the scan prompt and the new-pallet control are gone.
        compose.onNodeWithText("ยิง Barcode สินค้า").assertDoesNotExist()
        compose.onNodeWithText("พาเลสใหม่", substring = true).assertDoesNotExist()
    }
}
