/*
 * Holds the fixed pieces of the outbound screen: button labels, field labels, list headers, empty
 * and loading rows, and the row layouts for an outbound line and a pick source. Each value is a
 * composable lambda that the screen passes into Material components and lazy list items. The
 * receiver type decides where a lambda can be used: RowScope lambdas go inside button or row
 * content, LazyItemScope lambdas become list items, and the plain ones fill text field label
 * slots. None of them reads screen state; the two row layouts draw only from the OutboundLine or
 * PickSource argument they are given, so each lambda can live as a single shared instance.
 */
package th.co.welvifen.wh55.ui.outbound

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import th.co.welvifen.wh55.data.api.OutboundLine
import th.co.welvifen.wh55.data.api.PickSource
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.queue.formatNumber

// Capture-free composable lambdas shared by the outbound screen.
internal object ComposableSingletonsOutboundScreen {
    /**
     * A plain composable with no receiver, so it fits label slots that take a () -> Unit rather
     * than button content.
     */
    val orderRefLabel: @Composable () -> Unit = {
        Text(text = "เลขใบสั่ง")
    }

    val recipientLabel: @Composable () -> Unit = {
        Text(text = "ปลายทาง (ลูกค้า / DC)")
    }

    val startLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ เริ่มรอบเบิก",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Fills the list width with 24dp of padding on every side and centers the spinner both ways,
     * so the loading row has a stable height even when the list is empty.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ลองใหม่")
    }

    val openDocumentsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("ใบเบิกที่ยังไม่จบ")
    }

    val noOpenDocumentsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyText("ไม่มีใบเบิกค้าง")
    }

    val recentDocumentsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("จบแล้วล่าสุด")
    }

    val noRecentDocumentsItem: @Composable LazyItemScope.() -> Unit = {
        EmptyText("ยังไม่มีใบเบิกที่จบ")
    }

    /**
     * Draws one outbound line as a row. The column on the left takes all width left over after the
     * quantity, so the picked quantity stays right-aligned at its natural width.
     */
    val lineRowContent: @Composable RowScope.(OutboundLine) -> Unit = { line ->
        Column(modifier = Modifier.weight(weight = 1f)) {
            // Code and name are each capped at one line with an ellipsis, so long product text
            // cannot push the quantity out of the row.
            Text(
                text = line.productCode,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = line.productName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            // Adds the separator only when a pallet number is present. Location "A-01" with pallet
            // "P7" shows "📍 A-01 · P7"; with a null pallet it shows "📍 A-01".
            val palletSuffix = if (line.palletNo == null) "" else " · " + line.palletNo
            Text(
                text = "📍 " + line.locationCode + palletSuffix,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(
            text = formatNumber(line.pickedQty),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    /**
     * Sets only a minimum height, leaving at least 24dp of blank space after the items above it.
     */
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.heightIn(min = 24.dp))
    }

    val newRoundLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "+ เริ่มรอบเบิกใหม่",
            fontWeight = FontWeight.Bold,
        )
    }

    val notYetLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ยังก่อน")
    }

    val confirmCompleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "✓ ยืนยันจบใบเบิก",
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * ErrorRed sets this label apart from the neutral and bold action labels around it.
     */
    val cancelDocumentLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "ยกเลิกใบ",
            color = ErrorRed,
        )
    }

    val completeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "🏁 จบใบเบิก",
            fontWeight = FontWeight.Bold,
        )
    }

    val scanLabel: @Composable () -> Unit = {
        Text(text = "ยิงสินค้า · ป้ายช่อง · ใบแปะพาเลส")
    }

    val perScanLabel: @Composable () -> Unit = {
        Text(text = "ชิ้น/ยิง")
    }

    /**
     * The location code takes weight 1f, so the text from sourceText is pushed to the trailing
     * edge of the row.
     */
    val sourceRowContent: @Composable RowScope.(PickSource) -> Unit = { source ->
        Text(
            text = source.locationCode,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(weight = 1f),
        )
        Text(
            text = sourceText(source),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ปิด")
    }

    /**
     * Uses the Unicode minus sign at 20sp bold, so it reads at the same size as a larger button
     * glyph rather than as a hyphen.
     */
    val minusLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "−",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    val takeAllLabel: @Composable RowScope.() -> Unit = {
        Text(text = "หมด")
    }

    val cancelCountLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ยกเลิก")
    }

    /**
     * The Orange color and bold weight make this option stand out from the plain cancel label next
     * to it.
     */
    val partialLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "หยิบบางส่วนแทน",
            color = Orange,
            fontWeight = FontWeight.Bold,
        )
    }

    val cancelPalletLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ยกเลิก")
    }
}
