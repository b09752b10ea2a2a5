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
    val `lambda$556016247`: @Composable () -> Unit = {
        Text(text = "เลขใบสั่ง")
    }

    val `lambda$1033009056`: @Composable () -> Unit = {
        Text(text = "ปลายทาง (ลูกค้า / DC)")
    }

    val `lambda$_544375711`: @Composable RowScope.() -> Unit = {
        Text(
            text = "▶ เริ่มรอบเบิก",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Full width plus centering puts the spinner in the middle of the list, whatever the item's
     * width.
     */
    val `lambda$1988843492`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    val `lambda$1712050035`: @Composable RowScope.() -> Unit = {
        Text(text = "ลองใหม่")
    }

    val `lambda$_42283987`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("ใบเบิกที่ยังไม่จบ")
    }

    val `lambda$_1234198648`: @Composable LazyItemScope.() -> Unit = {
        EmptyText("ไม่มีใบเบิกค้าง")
    }

    val `lambda$_1025569436`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("จบแล้วล่าสุด")
    }

    val `lambda$300709375`: @Composable LazyItemScope.() -> Unit = {
        EmptyText("ยังไม่มีใบเบิกที่จบ")
    }

    val `lambda$843607202`: @Composable RowScope.(OutboundLine) -> Unit = { line ->
        Column(modifier = Modifier.weight(weight = 1f)) {
            // Each text line in the column is capped at one line with an ellipsis, so rows keep
            // the same height however long the code or name is.
            Text(
                text = line.productCode,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            val productName = line.productName
            Text(
                text = productName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
            val locationCode = line.locationCode
            val palletNo = line.palletNo
            // A null pallet drops the separator too. Location "A-01" with pallet "P7" shows "📍
            // A-01 · P7"; with no pallet it shows "📍 A-01".
            val palletSuffix = if (palletNo == null) "" else " · " + palletNo
            Text(
                text = "📍 " + locationCode + palletSuffix,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        val qty = formatNumber(line.pickedQty)
        Text(
            text = qty,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }

    /**
     * The Box has no content, so the minimum height is its real height: a fixed 24dp gap as its
     * own list item.
     */
    val `lambda$_967311389`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.heightIn(min = 24.dp))
    }

    val `lambda$_2120819630`: @Composable RowScope.() -> Unit = {
        Text(
            text = "+ เริ่มรอบเบิกใหม่",
            fontWeight = FontWeight.Bold,
        )
    }

    val `lambda$1124094893`: @Composable RowScope.() -> Unit = {
        Text(text = "ยังก่อน")
    }

    val `lambda$_194125585`: @Composable RowScope.() -> Unit = {
        Text(
            text = "✓ ยืนยันจบใบเบิก",
            fontWeight = FontWeight.Bold,
        )
    }

    val `lambda$1212169672`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ยกเลิกใบ",
            color = ErrorRed,
        )
    }

    val `lambda$_576034811`: @Composable RowScope.() -> Unit = {
        Text(
            text = "🏁 จบใบเบิก",
            fontWeight = FontWeight.Bold,
        )
    }

    val `lambda$_1913160`: @Composable () -> Unit = {
        Text(text = "ยิงสินค้า · ป้ายช่อง · ใบแปะพาเลส")
    }

    val `lambda$578573564`: @Composable () -> Unit = {
        Text(text = "ชิ้น/ยิง")
    }

    /**
     * The location takes the leftover width, and the source description keeps its natural width at
     * the row end.
     */
    val `lambda$_782263586`: @Composable RowScope.(PickSource) -> Unit = { source ->
        Text(
            text = source.locationCode,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(weight = 1f),
        )
        val sourceDescription = sourceText(source)
        Text(
            text = sourceDescription,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val `lambda$_2006527041`: @Composable RowScope.() -> Unit = {
        Text(text = "ปิด")
    }

    val `lambda$_1271431646`: @Composable RowScope.() -> Unit = {
        Text(
            text = "−",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    val `lambda$_932729959`: @Composable RowScope.() -> Unit = {
        Text(text = "หมด")
    }

    val `lambda$1228527913`: @Composable RowScope.() -> Unit = {
        Text(text = "ยกเลิก")
    }

    val `lambda$_320206880`: @Composable RowScope.() -> Unit = {
        Text(
            text = "หยิบบางส่วนแทน",
            color = Orange,
            fontWeight = FontWeight.Bold,
        )
    }

    val `lambda$1156382450`: @Composable RowScope.() -> Unit = {
        Text(text = "ยกเลิก")
    }
}
