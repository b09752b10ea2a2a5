/*
 * Holds fixed composable lambdas that serve as ready-made slot content. Most are a single Text
 * label, some tinted with ErrorRed or set in bold; the rest are a centred loading spinner, two
 * SectionTitle headers, an UpdateBar row and gray empty-state rows. The receiver type decides
 * where each one fits: RowScope ones go into Row-scoped content slots, LazyItemScope ones go into
 * lazy-list item calls, and plain ones go into unscoped slots such as titles or field labels.
 * Because they are vals of an object, each lambda is created once and the same instance is reused
 * wherever it is referenced. They keep no state and need no call order.
 */
package th.co.welvifen.wh55.ui.ks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import th.co.welvifen.wh55.ui.common.UpdateBar
import th.co.welvifen.wh55.ui.common.ErrorRed

/**
 * Shared composable slot lambdas used by the screens in KsScreens.kt.
 */
@Suppress("FunctionName", "ObjectPropertyName")
internal object ComposableSingletonsKsScreensKt {

    /**
     * The RowScope receiver means this can only be passed where a Row-scoped content lambda is
     * expected, such as a Material3 Button's content slot.
     */
    internal val searchLabel: @Composable RowScope.() -> Unit =
        {
            Text("ค้นหา")
        }

    internal val warehouse55Label: @Composable RowScope.() -> Unit =
        { Text("คลัง 55") }

    internal val settingsLabel: @Composable RowScope.() -> Unit =
        {
            Text("ตั้งค่า")
        }

    /**
     * Wrapping UpdateBar in a LazyItemScope lambda lets a lazy list add it as an item, so it
     * scrolls with the list instead of staying pinned above it.
     */
    internal val updateBarItem: @Composable LazyItemScope.() -> Unit =
        {
            UpdateBar()
        }

    /**
     * Having no receiver, this fits unscoped slots like a text field's label. The same is true of
     * shortReasonLabel, palletQtyLabel, hiredPlateLabel, scanProductLabel and perScanLabel.
     */
    internal val hiredPlateLaterLabel: @Composable () -> Unit =
        {
            Text("ทะเบียนรถจ้าง (กรอกภายหลังได้)")
        }

    internal val clearLabel: @Composable RowScope.() -> Unit =
        {
            Text("ล้าง")
        }

    /**
     * fillMaxWidth plus centre alignment keeps the indeterminate spinner in the middle of the row.
     * The 24dp padding applies on all sides, so the item is the spinner's height plus 48dp.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit =
        {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }

    /**
     * Both section headers delegate to SectionTitle, so a change to that function restyles
     * openTripsHeader and recentTripsHeader together.
     */
    internal val openTripsHeader: @Composable LazyItemScope.() -> Unit =
        {
            SectionTitle("เที่ยวที่ยังไม่ออกจาก KS")
        }

    internal val recentTripsHeader: @Composable LazyItemScope.() -> Unit =
        {
            SectionTitle("เที่ยวล่าสุด")
        }

    /**
     * Empty-state rows pad only horizontally, by 12dp, and use gray text. noSealedPalletsItem uses
     * the same layout so the two empty lists look alike.
     */
    internal val noSentTripsItem: @Composable LazyItemScope.() -> Unit =
        {
            Text(modifier = Modifier.padding(horizontal = 12.dp), color = Color.Gray, text = "ยังไม่มีเที่ยวที่ส่งออกไป")
        }

    /**
     * This is bold and has no receiver, so it fits an unscoped title slot such as a dialog title.
     */
    internal val writeMarkTitle: @Composable () -> Unit = { Text("เขียนเลขนี้บนฟิล์มพันพาเลส", fontWeight = FontWeight.Bold) }

    internal val markWrittenLabel: @Composable RowScope.() -> Unit =
        {
            Text("เขียนแล้ว · ยิงพาเลสต่อ", fontWeight = FontWeight.Bold)
        }

    /**
     * ErrorRed colours only the text; the button itself keeps its default colours.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยืนยัน", color = ErrorRed)
        }

    internal val noLabel: @Composable RowScope.() -> Unit =
        {
            Text("ไม่")
        }

    internal val dontCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text("ไม่ยกเลิก")
        }

    internal val confirmReadyLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยืนยันพร้อมส่ง", fontWeight = FontWeight.Bold)
        }

    internal val backToCheckLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยกเลิก · กลับไปตรวจ")
        }

    internal val shortReasonLabel: @Composable () -> Unit =
        {
            Text("เหตุผลที่ไม่ครบ")
        }

    internal val saveLabel: @Composable RowScope.() -> Unit =
        {
            Text("บันทึก", fontWeight = FontWeight.Bold)
        }

    internal val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยกเลิก")
        }

    internal val palletQtyLabel: @Composable () -> Unit = { Text("จำนวนบนพาเลส (ชิ้น)") }

    internal val retryLabel: @Composable RowScope.() -> Unit =
        {
            Text("ลองใหม่")
        }

    internal val hiredPlateLabel: @Composable () -> Unit =
        {
            Text("ทะเบียนรถจ้าง")
        }

    internal val noSealedPalletsItem: @Composable LazyItemScope.() -> Unit =
        {
            Text(modifier = Modifier.padding(horizontal = 12.dp), color = Color.Gray, text = "ยังไม่มีพาเลสที่ยืนยัน")
        }

    internal val scanProductLabel: @Composable () -> Unit = { Text("ยิง Barcode สินค้า") }

    internal val perScanLabel: @Composable () -> Unit = { Text("ชิ้น/ยิง") }

    internal val undoLastLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยกเลิกชิ้นล่าสุด")
        }

    /**
     * maxLines = 1 with Text's default clip overflow cuts off a label that is too long for the
     * button instead of wrapping it or adding an ellipsis.
     */
    internal val sealLabel: @Composable RowScope.() -> Unit =
        {
            Text(fontWeight = FontWeight.Bold, maxLines = 1, text = "ยืนยันพาเลส")
        }

    /**
     * Only the text is red here, as with confirmLabel, so the button's own colours still come from
     * whatever slot it fills.
     */
    internal val discardPalletLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "ทิ้งพาเลสนี้ (ยังไม่ยืนยัน)", color = ErrorRed)
        }

    /**
     * The escape is the Unicode minus sign, which has the same width as the plus sign. Both labels
     * use titleLarge, but only plusLabel adds bold weight.
     */
    internal val minusLabel: @Composable RowScope.() -> Unit =
        {
            Text("\u2212", style = MaterialTheme.typography.titleLarge)
        }

    internal val plusLabel: @Composable RowScope.() -> Unit =
        {
            Text("+", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }

    /**
     * A single red cross gives a compact remove control for tight rows.
     */
    internal val removeLabel: @Composable RowScope.() -> Unit =
        {
            Text("✕", color = ErrorRed)
        }

    internal val markLabel: @Composable RowScope.() -> Unit =
        {
            Text("ใบแปะ")
        }

    internal val printLabel: @Composable RowScope.() -> Unit =
        {
            Text("พิมพ์")
        }

    internal val cancelPalletLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยกเลิก", color = ErrorRed)
        }

    internal val closeRrLabel: @Composable RowScope.() -> Unit =
        {
            Text("ของเข้าครบแล้ว · ปิด RR", fontWeight = FontWeight.Bold)
        }

    /**
     * Red bold text sets this apart from closeRrLabel, which is bold only; cancelTripLabel and
     * dispatchLabel form the same pair.
     */
    internal val cancelRrLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "ยกเลิก RR นี้", color = ErrorRed, fontWeight = FontWeight.Bold)
        }

    internal val readyLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยิงครบทุกพาเลสแล้ว · พร้อมส่ง", fontWeight = FontWeight.Bold)
        }

    internal val dispatchLabel: @Composable RowScope.() -> Unit =
        {
            Text("ยืนยันรถออกจากคลัง KS", fontWeight = FontWeight.Bold)
        }

    internal val cancelTripLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "ยกเลิกเที่ยวนี้", color = ErrorRed, fontWeight = FontWeight.Bold)
        }
}
