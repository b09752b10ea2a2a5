/*
 * Exercises pallet receiving, put-away and pallet search by launching MainActivity under
 * WarehouseRule and driving it through scans and clicks. A trip is opened either from its row in
 * the queue or by scanning one of its pallet labels, which also selects that pallet. A selected
 * pallet is then received as packed or short-counted, and put away in the reserved slot or in one
 * chosen from the picker. Each step waits for an expected text before going on, and the tall
 * narrow screen keeps Robolectric able to go idle while dialogs are open.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import th.co.welvifen.wh55.CLERK_PASSWORD
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.waitForText

/**
 * Pallet receive and put-away of the seeded RL-000102 (in transit, sealed PL-000001..3), and pallet
 * search, through MainActivity from the queue against the stub server (stubs/seed.json).
 */
@RunWith(AndroidJUnit4::class)
// Narrow on purpose: at 360dp and wider, a dialog holding a text field never lets Robolectric idle.
@Config(qualifiers = "w320dp-h2000dp")
class PalletReceiveTest {
    private val warehouse = WarehouseRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The warehouse rule wraps the compose rule, so it is set up before the activity launches and
     * torn down after the activity closes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    /**
     * onFirst avoids the uniqueness failure when a text appears more than once, such as a trip
     * number shown in both the list and the header, and clicks the first match in tree order.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    private fun scan(code: String, expect: String) {
        warehouse.scan(code)
        compose.waitForText(expect)
    }

    /** Queue → tap the trip's row. */
    private fun openTrip() {
        compose.waitForText("RL-000102", 30_000)
        click("RL-000102")
        compose.waitForText("พาเลสใน RL นี้")
    }

    /** Queue → scan a pallet label of RL-000102: the trip opens with that pallet selected. */
    private fun openPallet(n: Int) {
        compose.waitForText("RL-000102", 30_000)
        // The label is built as "PL-00000" plus n, so it is valid only for single-digit n, which
        // is every value these tests pass.
        scan("PL-00000$n", "พาเลสที่ $n ของ RL-000102")
    }

    /** Receives the selected pallet PL-00000[n] as packed. */
    private fun receiveAll(n: Int) {
        click("✓ ครบ")
        compose.waitForText("รับพาเลส PL-00000$n แล้ว")
    }

    @Test fun openTripFromQueue() {
        openTrip()
        // The screen shows 0 of 3 pallets placed before any pallet is received.
        compose.waitForText("PL-000003  ·  เลข 102-3")
        compose.onNodeWithText("PL-000001  ·  เลข 102-1").assertExists()
        compose.onNodeWithText("PL-000002  ·  เลข 102-2").assertExists()
        compose.onNodeWithText("70-5678 · วางแล้ว 0/3 พาเลส").assertExists()
    }

    @Test fun receiveAsPackedAndStoreInSuggestedSlot() {
        openPallet(1)
        receiveAll(1)
        compose.waitForText("ไปวางที่ (จองช่องไว้แล้ว)")
        // Clicking "จองไว้" chooses the reserved slot, which heads the list of suggested slots.
        click("จองไว้") // the reserved slot heads the suggestions
        compose.waitForText("วาง PL-000001 ที่")
        compose.waitForText("วางอยู่ที่")
        compose.onNodeWithText("70-5678 · วางแล้ว 1/3 พาเลส").assertExists()
    }

    @Test fun countShortAndConfirmWithPassword() {
        openPallet(2)
        click("ไม่ครบ")
        // The field holding 30, the packed count of P2001, is changed to 28, and a short count
        // must then be confirmed with a password.
        compose.onNode(hasSetTextAction() and hasText("30")).performTextReplacement("28")
        click("บันทึกยอดรับ")
        compose.waitForText("P2001 · ใบแปะ 30 → นับได้ 28")
        compose.onNodeWithText("รหัสผ่าน").performTextReplacement("nope")
        click("ยืนยันแก้ยอด")
        // A wrong password keeps the confirmation dialog open, which the next assertion checks.
        compose.waitForText("รหัสผ่านไม่ถูกต้อง")
        compose.onNodeWithText("ยืนยันการแก้ยอดรับ").assertExists()
        compose.onNodeWithText("รหัสผ่าน").performTextReplacement(CLERK_PASSWORD)
        click("ยืนยันแก้ยอด")
        compose.waitForText("รับพาเลส PL-000002 แล้ว")
        compose.onAllNodesWithText("ยืนยันการแก้ยอดรับ").assertCountEquals(0)
        // The pallet was packed with 50 pieces and 2 were found missing, so 50 − 2 = 48 were
        // received.
        compose.onNodeWithText("รับจริง 48", substring = true).assertExists()
    }

    @Test fun storeInAnotherSlotThroughPicker() {
        openPallet(1)
        receiveAll(1)
        click("เลือกช่องเอง · ดูทุกช่องในคลัง 55")
        compose.waitForText("โซน 14A")
        click("โซน 14A")
        compose.waitForText("14A-3-2-R")
        click("14A-3-2-R")
        click("วางที่ 14A-3-2-R")
        compose.waitForText("ใช่ วางช่องนี้แทน")
        // Choosing a slot other than the reserved one asks for confirmation, and the prompt names
        // the reserved slot.
        compose.onNodeWithText("ไม่ใช่ช่องที่จองไว้ (", substring = true).assertExists()
        click("ใช่ วางช่องนี้แทน")
        compose.waitForText("วาง PL-000001 ที่ 14A-3-2-R แล้ว")
        compose.onNodeWithText("วางอยู่ที่ 14A-3-2-R").assertExists()
    }

    @Test fun storingLastPalletCompletesTrip() {
        openPallet(1)
        // Pallet 1 is already selected by openPallet, so each later pallet is selected by scanning
        // its label before it is received and stored.
        for (n in 1..3) {
            if (n > 1) scan("PL-00000$n", "พาเลสที่ $n ของ RL-000102")
            receiveAll(n)
            click("จองไว้")
            compose.waitForText("วาง PL-00000$n ที่")
        }
        // Storing the third pallet of three completes the trip.
        compose.waitForText("RL-000102 รับครบแล้ว")
        compose.onNodeWithText("✓ รับครบทุกพาเลสแล้ว · สินค้าเข้าสต๊อกเรียบร้อย").assertExists()
    }

    @Test fun searchPalletByLabelShowsHistory() {
        compose.waitForText("RL-000102", 30_000)
        // The search entry is matched by substring together with a click action, so text that is
        // not clickable is not picked up.
        compose.onNode(hasText("ค้นหาพาเลส", substring = true) and hasClickAction()).performClick()
        compose.waitForText("PL · เลขบนพาเลส · RL · ทะเบียน · สินค้า")
        // This is the only text field expected on the search screen, which is why no text is
        // needed to find it.
        compose.onNode(hasSetTextAction()).performTextReplacement("PL-000005")
        click("ค้นหา")
        compose.waitForText("ประวัติพาเลส")
        compose.onNodeWithText("วางที่ 12B-2-1-L").assertExists()
        compose.onNodeWithText("อยู่ในช่อง").assertExists()
        click("‹ ผลค้นหา")
        compose.waitForText("PL-000005  ·  100-1")
        // Going back to the results removes the history view.
        compose.onAllNodesWithText("ประวัติพาเลส").assertCountEquals(0)
    }

    /** A product on several pallets offers candidates; a mark picks its pallet locally. */
    @Test fun productScanOffersCandidatesAndMarkSelects() {
        openTrip()
        // A product packed on more than one pallet asks the user to tap the pallet in front of
        // them instead of choosing one.
        scan("P1001", "แตะพาเลสที่อยู่ตรงหน้า")
        click("PL-000003  ·  เลข 102-3")
        compose.waitForText("พาเลสที่ 3 ของ RL-000102")
        compose.onAllNodesWithText("แตะพาเลสที่อยู่ตรงหน้า").assertCountEquals(0)
        // Scanning the mark "102-2" selects that pallet without a tap and shows its 2 SKU and 50
        // pieces.
        scan("102-2", "102-2 · 2 SKU · 50 ชิ้น")
        compose.waitForText("พาเลสที่ 2 ของ RL-000102")
    }

    /** Location scans: refused before receiving, the server's refusal shown, another slot declined. */
    @Test fun locationScanRules() {
        openPallet(1)
        scan("14A-1-1-L", "กด \"ครบ\" ก่อน แล้วจึงยิงป้าย Location")
        receiveAll(1)
        // A slot that already holds stock is refused, and the server's message is shown.
        scan("12A-1-1-L", "ช่อง 12A-1-1-L มีสินค้าอยู่แล้ว · เลือกช่องว่าง")
        // A free slot that is not the reserved one asks for confirmation; answering "ไม่ใช่" keeps
        // the reserved slot as the target.
        scan("14A-1-1-L", "ใช่ วางช่องนี้แทน")
        click("ไม่ใช่")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("ใช่ วางช่องนี้แทน").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("ไปวางที่ (จองช่องไว้แล้ว)").assertExists()
    }

    @Test fun palletOfAnotherTripSwitchesTrip() {
        openTrip()
        scan("PL-000004", "พาเลสที่ 1 ของ RL-000103")
        // The other trip's number appears exactly once, so the screen has switched trips rather
        // than showing both.
        compose.onAllNodesWithText("RL-000103").assertCountEquals(1)
    }
}
