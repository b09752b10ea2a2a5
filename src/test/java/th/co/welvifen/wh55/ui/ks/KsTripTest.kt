package th.co.welvifen.wh55.ui.ks

import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import th.co.welvifen.wh55.MainActivity
import th.co.welvifen.wh55.WarehouseRule
import th.co.welvifen.wh55.data.settings.HomeMode
import th.co.welvifen.wh55.waitForText

/** Robolectric has no PrintManager shadow: this one records what is handed to the print service. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
        jobs += printJobName to attributes?.mediaSize
        return null
    }

    companion object { val jobs = mutableListOf<Pair<String, PrintAttributes.MediaSize?>>() }
}

/**
 * KS home (homeMode = KS) and the trip pallet screen, through MainActivity against the stub server.
 * The screen is tall so every list row is composed, and 320dp wide: on a wider screen Robolectric
 * measures a wrap-content dialog twice (config_prefDialogWidth) and a text field in an AlertDialog
 * then lays itself out again on every frame, so the test never gets idle.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingPrintManager::class], qualifiers = "w320dp-h1400dp")
class KsTripTest {
    private val warehouse = WarehouseRule(settings = { it.copy(homeMode = HomeMode.KS) })
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(warehouse).around(compose)

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    private fun scan(code: String, expect: String) {
        warehouse.scan(code)
        compose.waitForText(expect)
    }

    /** Opens the seeded draft trip RL-000103 (hired 80-4455, one sealed pallet PL-000004 "103-1"). */
    private fun openDraftTrip() {
        compose.waitForText("RL-000103", 60_000)
        click("RL-000103")
        compose.waitForText("รถจ้าง 80-4455 · 1/20 พาเลส")
    }

    @Test fun startCompanyTrip() {
        // The newest plate (70-1234) is a company plate, so company is preselected.
        compose.waitForText("71-0099", 60_000)
        click("70-5678")
        click("เริ่มเที่ยวใหม่")
        compose.waitForText("รถบริษัท 70-5678 · 0/10 พาเลส")
        compose.onNodeWithText("RL-000104").assertExists()
        // An empty trip is refused by the server once the short reason is given.
        click("ยิงครบทุกพาเลสแล้ว · พร้อมส่ง")
        compose.waitForText("มี 0 จาก 10 พาเลส · ไม่เต็มคัน")
        compose.onNodeWithText("เหตุผลที่ไม่ครบ").performTextReplacement("ของหมด")
        click("ยืนยันพร้อมส่ง")
        compose.waitForText("เที่ยว RL-000104 ยังไม่มีพาเลสที่ปิดแล้ว")
    }

    @Test fun scanTwoProductsSealAndPrint() {
        openDraftTrip()
        scan("8850001000011", "P1001 · น้ำดื่ม 600 มล. แพ็ค 12 → 1 ชิ้น")
        scan("p2001", "P2001 · บะหมี่กึ่งสำเร็จรูป ลัง 30 → 1 ชิ้น")
        compose.waitForText("พาเลสใหม่ · 2 SKU · 2 ชิ้น")
        click("ยืนยันพาเลส")
        compose.waitForText("ปิดพาเลส PL-000006 (103-2) แล้ว")
        compose.waitForText("2/20 พาเลส")

        // The label page is loaded in a WebView, then handed to the print service as A4 landscape.
        val view = PalletPrinter::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(null) as WebView
        val web = shadowOf(view)
        assertEquals("${warehouse.server.baseUrl}index.php?route=pallet-print&pallet_id=6&preview=1", web.lastLoadedUrl)
        RecordingPrintManager.jobs.clear()
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl) // Robolectric's WebView loads nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("PL-000006" to PrintAttributes.MediaSize.ISO_A4.asLandscape()), RecordingPrintManager.jobs)
    }

    @Test fun undoAndEditQuantity() {
        openDraftTrip()
        compose.onNodeWithText("ชิ้น/ยิง").performTextReplacement("5")
        scan("P1001", "P1001 · น้ำดื่ม 600 มล. แพ็ค 12 → 5 ชิ้น")
        click("ยกเลิกชิ้นล่าสุด")
        compose.waitForText("พาเลสใหม่ · 1 SKU · 4 ชิ้น")
        click("4")
        compose.onNodeWithText("จำนวนบนพาเลส (ชิ้น)").performTextReplacement("12")
        click("บันทึก")
        compose.waitForText("พาเลสใหม่ · 1 SKU · 12 ชิ้น")
        click("+")
        compose.waitForText("พาเลสใหม่ · 1 SKU · 13 ชิ้น")
    }

    @Test fun readyWithShortReasonThenDispatch() {
        openDraftTrip()
        click("ยิงครบทุกพาเลสแล้ว · พร้อมส่ง")
        compose.waitForText("มี 1 จาก 20 พาเลส · ไม่เต็มคัน")
        compose.onNodeWithText("เหตุผลที่ไม่ครบ").performTextReplacement("ลูกค้าสั่งน้อย")
        click("ยืนยันพร้อมส่ง")
        compose.waitForText("เที่ยว RL-000103 พร้อมส่ง (1 พาเลส)")
        compose.onNodeWithText("เหตุผลที่ไม่ครบ: ลูกค้าสั่งน้อย").assertExists()

        click("ยืนยันรถออกจากคลัง KS")
        // Back on the KS home once dispatched; the trip now shows in the WH55 queue.
        compose.waitForText("เที่ยวล่าสุด")
        assertEquals("RL-000103 รถออกจาก KS แล้ว · เริ่มเที่ยวถัดไปได้เลย", ShadowToast.getTextOfLatestToast())
        click("คลัง 55")
        compose.waitForText("RL-000103")
        compose.onNodeWithText("เที่ยวที่ยังไม่ออกจาก KS").assertDoesNotExist()
    }

    @Test fun cancelTrip() {
        openDraftTrip()
        click("ยกเลิกเที่ยวนี้")
        compose.waitForText("ยกเลิกเที่ยวนี้?")
        click("ยืนยัน")
        compose.waitForText("ยกเลิกเที่ยว RL-000103 แล้ว")
        compose.waitForText("ยังไม่มีพาเลสที่ยืนยัน")
        compose.onNodeWithText("ยิง Barcode สินค้า").assertDoesNotExist()
    }

    @Test fun scansThatAreNotProductsAreRefused() {
        openDraftTrip()
        scan("12A-1-1-L", "\"12A-1-1-L\" เป็น")
        scan("9999999999999", "9999999999999 · ไม่พบสินค้า 9999999999999 ในระบบ")
        compose.onNodeWithText("พาเลสใหม่", substring = true).assertExists()
    }

    @Test fun vehicleEditLabelAndCancelPallet() {
        openDraftTrip()
        // Company needs one of the company plates; picking it saves the trip's vehicle.
        click("รถบริษัท")
        click("70-1234")
        compose.waitForText("รถบริษัท 70-1234 · 1/10 พาเลส")
        compose.waitForText("บันทึกแล้ว")

        click("ใบแปะ")
        compose.waitForText("เขียนเลขนี้บนฟิล์มพันพาเลส")
        compose.onNodeWithText("103-1").assertExists()
        click("เขียนแล้ว · ยิงพาเลสต่อ")

        click("ยกเลิก")
        compose.waitForText("ยกเลิกพาเลส PL-000004?")
        click("ยืนยัน")
        compose.waitForText("ยกเลิกพาเลส PL-000004แล้ว")
        compose.waitForText("ยังไม่มีพาเลสที่ยืนยัน")
    }
}
