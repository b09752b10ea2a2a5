/*
 * Exercises outbound picking end to end by launching MainActivity under WarehouseRule, feeding
 * scanner input through warehouse.scan and reading the result only from text on screen. Each test
 * either opens the overview or the seeded draft OB-000003, then scans slots, pallets and products,
 * edits counts and confirms picks. The only synchronisation is waiting for an expected text before
 * the next step. Because the list is taller than the Robolectric screen, see and tap scroll the
 * list to a node before acting on it.
 */
package th.co.welvifen.wh55.ui.outbound

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.waitForText

/** Outbound picking through MainActivity against the stub server (stubs/seed.json). */
@RunWith(AndroidJUnit4::class)
class OutboundScreenTest {
    private val warehouse = WarehouseRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The warehouse rule is the outer link, so its setup runs before the activity launches and its
     * teardown after the activity is closed.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    /** Queue home → outbound overview. */
    private fun openOutbound() {
        // The click follows a wait on the same text, so it never acts on a home screen that has
        // not been composed yet.
        compose.waitForText("ตัด Outbound")
        compose.onNodeWithText("ตัด Outbound").performClick()
        compose.waitForText("OB-000003")
    }

    /** Opens the seeded draft OB-000003 (no lines yet). */
    private fun openDraft() {
        openOutbound()
        tap("OB-000003")
        compose.waitForText("ยิงสินค้า · ป้ายช่อง · ใบแปะพาเลส")
    }

    private fun scan(code: String, expect: String) {
        // The scan itself returns at once; waiting for the expected text is what orders this step
        // before the next one.
        warehouse.scan(code)
        compose.waitForText(expect)
    }

    /**
     * onNodeWithText fails when the text matches more than one node, so texts that repeat go
     * through tap with an index instead.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Scrolls the screen's list to [text] (the small Robolectric screen hides its lower part). */
    private fun see(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))

    /** A text with a server time after [before], as dateTime() writes it ("17/12/2569 07:21"). */
    private fun hasTimeAfter(before: String) = SemanticsMatcher("server time after \"$before\"") { node ->
        val time = Regex(Regex.escape(before) + """\d{1,2}/\d{1,2}/\d{4} \d{2}:\d{2}""")
        // Every text entry of the node is checked, and a node without any Text property counts as
        // no match.
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { time.containsMatchIn(it.text) }
    }

    /** Taps the [index]th node with [text] in the screen's list. */
    private fun tap(text: String, index: Int = 0) {
        // see makes the lazy list compose the row; performScrollTo then brings the chosen copy
        // into view, and index selects among duplicates.
        see(text)
        compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
    }

    @Test fun startDocument() {
        openOutbound()
        // With no document open a scan fills the reference field.
        scan("SO-TEST-9", "SO-TEST-9")
        compose.onNodeWithText("ปลายทาง (ลูกค้า / DC)").performTextInput("ร้านทดสอบ")
        tap("▶ เริ่มรอบเบิก")
        compose.waitForText("เปิดใบเบิก OB-000004 แล้ว")
        compose.onNodeWithText("SO-TEST-9 · ร้านทดสอบ").assertExists()
        click("‹ รายการใบเบิก")
        // The list reloads after going back, so the test waits for the new OB-000004 row before
        // counting.
        compose.waitUntil { compose.onAllNodesWithText("OB-000004").fetchSemanticsNodes().isNotEmpty() }
        see("OB-000003")
        // Exactly two rows must show an empty summary followed by a time, the new document and the
        // seeded draft.
        compose.onAllNodes(hasTimeAfter("0 รายการ · 0 ชิ้น · ")).assertCountEquals(2)
    }

    @Test fun pickWholePalletFreesSlot() {
        openDraft()
        scan("12B-2-1-L", "PL-000005 · ยกทั้งพาเลส 70 ชิ้น")
        tap("ยกทั้งพาเลส 70 ชิ้น")
        compose.waitForText("หยิบจาก 12B-2-1-L 70 ชิ้นแล้ว · ช่องว่างแล้ว")
        compose.onAllNodesWithText("📍 12B-2-1-L · PL-000005").assertCountEquals(2)
        // Scanning the same slot again now gives the empty-slot refusal, which shows the
        // whole-pallet pick cleared the slot.
        scan("12B-2-1-L", "ช่อง 12B-2-1-L ว่าง ไม่มีสินค้าให้หยิบ")
    }

    @Test fun pickPartOfSlotByCounts() {
        openDraft()
        scan("12A-1-1-L", "12A-1-1-L · ยิงสินค้าที่หยิบ")
        scan("8850001000011", "P1001 +1 · รวม 1")
        compose.onNodeWithText("ชิ้น/ยิง").performTextReplacement("5")
        // The per-scan amount was changed to 5 before this scan, so the running total goes from 1
        // to 6.
        scan("8850001000011", "P1001 +5 · รวม 6")
        // Minus lowers P1001 from 6 to 5; the only editable field still at "0" is P1002's and
        // becomes 3, so the pick button reads 5 + 3 = 8.
        tap("−") // P1001 → 5
        compose.onNode(hasSetTextAction() and hasText("0")).performTextReplacement("3") // P1002
        tap("หยิบ 8 ชิ้น")
        compose.waitForText("หยิบจาก 12A-1-1-L 8 ชิ้นแล้ว")
        // The slot holds the rest: 40 − 5 and 30 − 3.
        scan("12A-1-1-L", "มี 35")
        see("มี 27")
    }

    @Test fun productScanShowsFifoSources() {
        openDraft()
        scan("P2001", "ไปหยิบที่ 12B-1-1-L")
        compose.onNodeWithText("มีในคลัง 80 ชิ้น", substring = true).assertExists()
        compose.onNodeWithText("12B-2-1-L").assertExists()
        compose.onNode(hasTimeAfter("พาเลส PL-000005 · 60 ชิ้น · ตั้งแต่ ")).assertExists()
        tap("ปิด")
        compose.waitUntil { compose.onAllNodesWithText("12B-2-1-L").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun completeDocument() {
        openDraft()
        scan("12B-1-1-L", "12B-1-1-L · ยิงสินค้าที่หยิบ")
        // "หมด" takes the slot's whole quantity of the product, which gives the 20 on the pick
        // button.
        tap("หมด")
        tap("หยิบ 20 ชิ้น")
        compose.waitForText("หยิบจาก 12B-1-1-L 20 ชิ้นแล้ว")
        tap("🏁 จบใบเบิก")
        click("✓ ยืนยันจบใบเบิก")
        compose.waitForText("จบใบเบิก OB-000003 แล้ว")
        // A finished document refuses further scans without asking the server.
        scan("12A-1-1-L", "ใบเบิก OB-000003 จบแล้ว · กลับไปเริ่มใบใหม่")
        tap("+ เริ่มรอบเบิกใหม่")
        compose.waitForText("ไม่มีใบเบิกค้าง")
        see("OB-000003")
    }

    @Test fun cancelDocument() {
        openDraft()
        tap("ยกเลิกใบ")
        compose.waitForText("ยกเลิกใบเบิก OB-000003 แล้ว")
        compose.waitForText("ไม่มีใบเบิกค้าง")
        see("ยกเลิกแล้ว")
    }

    @Test fun emptySlotScanShowsServerMessage() {
        openDraft()
        scan("12A-1-2-L", "ช่อง 12A-1-2-L ว่าง ไม่มีสินค้าให้หยิบ")
    }

    @Test fun completeWithoutLinesShowsServerRefusal() {
        openDraft()
        tap("🏁 จบใบเบิก")
        click("✓ ยืนยันจบใบเบิก")
        compose.waitForText("ยังไม่มีรายการหยิบ · ใช้ยกเลิกแทน")
    }

    @Test fun localCountsStopAtSlotQtyAndOtherProductsOnlyWarn() {
        openDraft()
        scan("12B-1-1-L", "12B-1-1-L · ยิงสินค้าที่หยิบ")
        compose.onNodeWithText("ชิ้น/ยิง").performTextReplacement("25")
        // A per-scan amount of 25 is more than the 20 of P2001 in the slot, so the count is
        // refused locally.
        scan("8850002000014", "12B-1-1-L มี P2001 แค่ 20 ชิ้น")
        // A product not in the open slot asks the server but keeps the slot and its count.
        scan("P1001", "12B-1-1-L ไม่มีสินค้า P1001")
        // After the warning the slot stays open with its 20 shown and the typed count still at 0.
        compose.onNodeWithText("มี 20").assertExists()
        compose.onNode(hasSetTextAction() and hasText("0")).assertExists()
    }

    @Test fun wholePalletSlotPickedPartlyWithTakeAll() {
        openDraft()
        scan("PL-000005", "ยกทั้งพาเลส 70 ชิ้น")
        tap("หยิบบางส่วนแทน")
        // Index 1 selects the second "หมด" button, which belongs to P2002.
        tap("หมด", 1) // P2002: all 10
        tap("หยิบ 10 ชิ้น")
        compose.waitForText("หยิบจาก 12B-2-1-L 10 ชิ้นแล้ว")
        // Taking 10 of the 70 leaves the whole-pallet offer for the slot at 60.
        scan("12B-2-1-L", "ยกทั้งพาเลส 60 ชิ้น")
    }

    @Test fun scansWhileBusyAreQueued() {
        openDraft()
        // The product scan arrives while the slot scan is still at the server, and is counted after it.
        warehouse.scan("12A-1-1-L")
        warehouse.scan("8850001000011")
        compose.waitForText("P1001 +1 · รวม 1")
    }
}
