/*
 * Covers the receiving screen for one seeded document, from opening to stock entry. Earlier stages
 * are set up quickly through the app's own API before the screen opens (serverSide, counted). The
 * screen is then opened from the queue and driven by taps, the on-screen keypad and simulated
 * hardware scans. The tests cover beginning, counting by scan and by search, finishing with and
 * without variance, and allocating pallets to suggested or override locations. They also cover
 * removing a pallet, the final allocation, scans refused at the wrong stage, and retry after a
 * load error.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubserver.StubServer
import th.co.welvifen.wh55.CLERK
import th.co.welvifen.wh55.CLERK_PASSWORD
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.CountMode
import th.co.welvifen.wh55.data.api.Wh55Api
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.auth.SignedInUser
import th.co.welvifen.wh55.waitForText

/**
 * Receiving the plain RL-000101 (stubs/seed.json, document id 1) through MainActivity against the
 * stub server: P1001 ×120 (12A/12B, 80 a pallet), P2001 ×60 (12B/14A), P3001 ×24 (14A only).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp") // tall enough that no list needs scrolling
class DocumentScreenTest {
    private val warehouse = WarehouseRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    /**
     * Product names as the rows show them; the later messages confirm that water is P1001, noodles
     * P2001 and soap P3001.
     */
    private val water = "น้ำดื่ม 600 มล. แพ็ค 12"
    private val noodles = "บะหมี่กึ่งสำเร็จรูป ลัง 30"
    private val soap = "ผงซักฟอก 3 กก."

    /** Earlier steps of the document, done through the app's own API before the screen opens. */
    private fun serverSide(block: suspend Wh55Api.(ServerConfig) -> Unit) = runBlocking {
        val c = warehouse.app.container
        c.api.block(c.settings.settings.first().server)
    }

    /**
     * Begins, counts every line with REPLACE, and finishes. With the default 120, all three lines
     * match the document, so the next stage is allocation.
     */
    private fun counted(p1001: Int = 120) = serverSide {
        beginReceiving(it, 1)
        for ((line, qty) in listOf(1 to p1001, 2 to 60, 3 to 24)) saveCount(it, 1, line, qty, CountMode.REPLACE)
        finishCount(it, 1)
    }

    /** Queue home → tap the document's row. */
    private fun open(expect: String) {
        compose.waitForText("RL-000101")
        click("RL-000101")
        compose.waitForText(expect)
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * One tap on the keypad button per character; "120" taps 1, 2 and 0.
     */
    private fun keys(digits: String) = digits.forEach { click(it.toString()) }

    private fun scan(code: String, expect: String) {
        warehouse.scan(code)
        compose.waitForText(expect)
    }

    @Test fun openFromQueueAndBegin() {
        open("เริ่มตรวจรับ")
        // 204 is the document total: 120 + 60 + 24.
        compose.onNodeWithText("3 SKU · 204 ชิ้น").assertExists()
        click("เริ่มตรวจรับ")
        compose.waitForText("เริ่มรับ RL-000101 แล้ว")
        compose.onNodeWithText("\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e23\u0e31\u0e1a").assertExists()
        compose.onNodeWithText("นับแล้ว 0/3 · รับ 0/204 ชิ้น").assertExists()
    }

    @Test fun countByScanAndSearchAddThenReplace() {
        serverSide { beginReceiving(it, 1) }
        open("นับแล้ว 0/3")
        // A scanned barcode opens its line in ADD mode.
        scan("8850001000011", "นับเพิ่ม (บวกจากยอดเดิม)")
        keys("100")
        click("บันทึก +100")
        compose.waitForText("P1001 นับได้ 100 จาก 120")
        // A typed partial code lists candidates; the expected shortcut saves that quantity.
        compose.onNode(hasSetTextAction()).performTextInput("P")
        click("\u0e04\u0e49\u0e19\u0e2b\u0e32")
        compose.waitForText("พบ 3 รายการ")
        compose.onAllNodesWithText(noodles).onFirst().performClick()
        click("= ตามเอกสาร 60")
        compose.waitForText("P2001 นับได้ 60 จาก 60")
        // Tapping a counted line replaces its count.
        click(water)
        compose.waitForText("แก้ยอดนับ (แทนยอดเดิม)")
        keys("120")
        click("บันทึกยอด 120")
        compose.waitForText("P1001 นับได้ 120 จาก 120")
        // Two of three lines are counted; P1001 replaced with 120 plus P2001 at 60 gives 180 of
        // 204.
        compose.onNodeWithText("นับแล้ว 2/3 · รับ 180/204 ชิ้น").assertExists()
    }

    @Test fun finishWithVarianceGoesToReview() {
        // P1001 at 100 and P2001 at 60 are saved up front; P3001 stays uncounted until the tap
        // below.
        serverSide { beginReceiving(it, 1); saveCount(it, 1, 1, 100, CountMode.REPLACE); saveCount(it, 1, 2, 60, CountMode.REPLACE) }
        open("นับแล้ว 2/3")
        compose.onNodeWithText("นับเสร็จ (ตรวจให้ครบทุกรายการก่อน)").assertExists()
        click("\u0e23\u0e31\u0e1a 0") // P3001 received zero
        compose.waitForText("P3001 นับได้ 0 จาก 24")
        click("นับเสร็จ")
        // Two lines differ: P1001 counted 100 of 120, and P3001 0 of 24. P2001 matches.
        compose.waitForText("ยอดไม่ตรง 2 รายการ (P1001, P3001)")
        compose.onNodeWithText("มีผลต่างจากเอกสาร · รอหัวหน้าตรวจผลต่าง").assertExists()
        // Variance is counted minus expected: 100 − 120 = −20.
        compose.onNodeWithText("รับ 100/120 · ผลต่าง -20").assertExists()
    }

    @Test fun exactCountGoesToAllocating() {
        serverSide {
            beginReceiving(it, 1)
            for ((line, qty) in listOf(1 to 120, 2 to 60, 3 to 24)) saveCount(it, 1, line, qty, CountMode.REPLACE)
        }
        open("นับแล้ว 3/3")
        click("นับเสร็จ")
        compose.waitForText("นับครบ RL-000101 แล้ว · เลือกช่องเก็บ")
        compose.onNodeWithText("ยืนยันเข้าสต๊อก (จัดให้ครบก่อน)").assertExists()
        // At 80 a pallet, 120 pieces need 2 pallets, that is 120 / 80 rounded up.
        compose.onNodeWithText("รับ 120 · จัดแล้ว 0 · เหลือ 120 · แนะนำ 2 พาเลส").assertExists()
    }

    @Test fun allocateToSuggestedLocations() {
        counted()
        open(water)
        click(water)
        // One pallet (80) is proposed, on the first empty slot of the product's primary zone.
        compose.waitForText("บันทึกพาเลส → 12A-1-1-R")
        // The quantity field is prefilled with one full pallet, 80 of the 120.
        compose.onNode(hasSetTextAction() and hasText("80")).assertExists()
        click("บันทึกพาเลส → 12A-1-1-R")
        compose.waitForText("P1001 80 ชิ้น → 12A-1-1-R")
        // The same line reopens for its remaining 40 on the next free slot; another suggestion is picked from the list.
        compose.waitForText("บันทึกพาเลส → 12A-1-2-L")
        // Prefilled with what is left: 120 − 80 = 40.
        compose.onNode(hasSetTextAction() and hasText("40")).assertExists()
        click("12A-1-2-L")
        click("แนะนำ Location")
        compose.waitForText("เลือก Location (")
        click("12A-2-1-R")
        click("บันทึกพาเลส → 12A-2-1-R")
        compose.waitForText("P1001 40 ชิ้น → 12A-2-1-R")
        compose.onNodeWithText("พาเลส #1 · 12A-1-1-R · 80 ชิ้น").assertExists()
        compose.onNodeWithText("พาเลส #2 · 12A-2-1-R · 40 ชิ้น").assertExists()
        // The two pallets add up to 120, so nothing remains and no pallet is suggested.
        compose.onNodeWithText("รับ 120 · จัดแล้ว 120 · ครบ ✓ · แนะนำ 0 พาเลส").assertExists()
    }

    @Test fun outOfZoneLocationNeedsSupervisorPin() {
        counted()
        open(soap)
        click(soap)
        compose.waitForText("บันทึกพาเลส → 14A-1-1-L")
        // A scanned location outside the product's zone saves at once and the server asks for a PIN.
        scan("12A-3-2-R", "12A-3-2-R อยู่นอกโซนของ P3001 (โซน 14A) · ต้องใช้ PIN หัวหน้า")
        // The first PIN is refused, and the override section stays visible until a PIN is
        // accepted.
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextInput("1111")
        click("ช่องในโซนเต็ม")
        click("อนุมัติและบันทึก")
        compose.waitForText("PIN ไม่ถูกต้อง · วาง P3001 ที่ 12A-3-2-R ไม่ได้")
        compose.onNodeWithText("อนุมัติเข้าโซน (Override)").assertExists()
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextInput("2468")
        click("อนุมัติและบันทึก")
        compose.waitForText("P3001 24 ชิ้น → 12A-3-2-R (นอกโซน อนุมัติด้วย PIN)")
        compose.onNodeWithText("พาเลส #1 · 12A-3-2-R · 24 ชิ้น · PIN").assertExists()
        compose.onNodeWithText("อนุมัติเข้าโซน (Override)").assertDoesNotExist()
    }

    @Test fun removeUncommittedAllocation() {
        counted()
        // One allocation is saved through the API but not committed; the test expects it to show
        // as pallet #1, 80 pieces at 12A-1-1-R.
        serverSide { saveAllocation(it, 1, 1, 2, 80) }
        open("พาเลส #1 · 12A-1-1-R · 80 ชิ้น")
        click("ลบ")
        compose.waitForText("ลบพาเลส #1?")
        click("ลบพาเลส")
        compose.waitForText("ลบพาเลส #1 (12A-1-1-R) แล้ว")
        compose.onNodeWithText("พาเลส #1 · 12A-1-1-R · 80 ชิ้น").assertDoesNotExist()
        // Removing it returns the line to nothing allocated and two suggested pallets.
        compose.onNodeWithText("รับ 120 · จัดแล้ว 0 · เหลือ 120 · แนะนำ 2 พาเลส").assertExists()
    }

    @Test fun lastAllocationFinalizesDocument() {
        counted()
        // Everything except the last 10 of P3001 (24 − 14) is allocated up front, so saving the
        // proposed pallet completes the document.
        serverSide { saveAllocation(it, 1, 1, 2, 120); saveAllocation(it, 1, 2, 15, 60); saveAllocation(it, 1, 3, 25, 14) }
        open(soap)
        click(soap)
        compose.waitForText("บันทึกพาเลส → 14A-1-1-R")
        click("บันทึกพาเลส → 14A-1-1-R")
        compose.waitForText("รับเข้า RL-000101 เสร็จแล้ว")
        compose.onNodeWithText("รับเข้าสต๊อกคลัง 55 แล้ว").assertExists()
        // The summary lists the product's full 24, across both of its pallets.
        compose.onNodeWithText("• P3001 — 24 ชิ้น (ไปโซน 14A)").assertExists()
    }

    @Test fun scansAreRefusedOutsideTheirStage() {
        open("เริ่มตรวจรับ")
        // Product scans are refused until receiving has begun.
        scan("8850001000011", "กดเริ่มตรวจรับก่อน แล้วจึงสแกนสินค้า")
        click("เริ่มตรวจรับ")
        compose.waitForText("นับแล้ว 0/3")
        scan("RR-000201", "\"RR-000201\" เป็นเลขเอกสาร · กลับหน้าคิวเพื่อเปิดเอกสารอื่น")
        scan("12A-1-1-L", "\"12A-1-1-L\" เป็น Location · ขั้นนี้ให้สแกน Barcode สินค้า")
        scan("8859999999999", "ไม่พบ 8859999999999 ในเอกสาร RL-000101")
        // Refused scans leave the counts untouched.
        compose.onNodeWithText("นับแล้ว 0/3 · รับ 0/204 ชิ้น").assertExists()
    }

    @Test fun loadErrorOffersRetry() {
        compose.waitForText("RL-000101")
        // The port is kept so the restarted server answers at the URL the app saved.
        val port = warehouse.server.port
        warehouse.server.stop()
        click("RL-000101")
        val retry = "\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48"
        compose.waitForText(retry)
        // The server comes back (fresh state, so sign in again) and the retry loads the document.
        warehouse.server = StubServer.start(port)
        runBlocking {
            val c = warehouse.app.container
            val r = (c.authApi.login(c.settings.settings.first().server, CLERK, CLERK_PASSWORD, "test") as ApiResult.Success).value
            c.session.signIn(r.token, SignedInUser(r.user.username, r.user.displayName))
        }
        click(retry)
        compose.waitForText("เริ่มตรวจรับ")
    }
}
