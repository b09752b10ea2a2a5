/*
 * Supplies the pallet-receive screen with fixed dialog titles, button labels, text-field
 * placeholders and list entries, each held as a composable lambda value that takes no arguments.
 * The receiver type shows where each slot plugs in: a plain `() -> Unit` fits title, label and
 * placeholder parameters, `RowScope` fits button content, and `LazyItemScope` fits `item {}`
 * entries of a lazy list. None of the values holds state, so they can be passed in any order and
 * reused across dialogs. In `allStoredItem`, the modifiers apply in order: 12dp of outer padding
 * sits outside the green rounded background, and a further 14dp sits inside it around the text.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import th.co.welvifen.wh55.ui.common.SuccessGreen

/**
 * Hoisted `@Composable` lambdas from [PalletReceiveScreen], kept as
 * singletons so each slot has a stable identity across recompositions.
 */
internal object ComposableSingletonsPalletReceiveScreenKt {

    /**
     * The title and the two `RowScope` labels that follow appear to form one dialog's title and
     * its pair of answer buttons.
     */
    val otherSlotTitle: @Composable () -> Unit = {
        Text("ไม่ใช่ช่องที่จองไว้", fontWeight = FontWeight.Bold)
    }
    val storeHereInsteadLabel: @Composable RowScope.() -> Unit = {
        Text("ใช่ วางช่องนี้แทน")
    }
    val noLabel: @Composable RowScope.() -> Unit = {
        Text("ไม่ใช่")
    }

    /**
     * The title takes no receiver, while the password field's label below also has no receiver
     * because a text field's label parameter takes a plain composable.
     */
    val editReceivedTitle: @Composable () -> Unit = {
        Text("ยืนยันการแก้ยอดรับ", fontWeight = FontWeight.Bold)
    }
    val passwordLabel: @Composable () -> Unit = {
        Text("รหัสผ่าน")
    }
    val confirmEditLabel: @Composable RowScope.() -> Unit = {
        Text("ยืนยันแก้ยอด", fontWeight = FontWeight.Bold)
    }

    val backToEditLabel: @Composable RowScope.() -> Unit = {
        Text("กลับไปแก้")
    }
    val backToQueueLabel: @Composable RowScope.() -> Unit = {
        Text("‹ คิว")
    }
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text("ลองใหม่")
    }

    // ===== LazyColumn item slots =====

    val allStoredItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "✓ รับครบทุกพาเลสแล้ว · สินค้าเข้าสต๊อกเรียบร้อย",
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .background(SuccessGreen, RoundedCornerShape(12.dp))
                .padding(14.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
    /**
     * The hint reads its style from `MaterialTheme.typography`, so its size follows whatever theme
     * wraps the screen. Only horizontal padding is set, which leaves vertical spacing to the list.
     */
    val scanHintItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "ยิงใบแปะ หรือพิมพ์เลขที่เขียนบนพาเลส (ไม่มีเลขยิงสินค้าบนพาเลส) → ครบ → ยิงป้ายช่อง",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.Gray,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
    val scanPlaceholder: @Composable () -> Unit = {
        Text("เลขบนพาเลส เช่น 3 · รหัสสินค้า")
    }
    val openLabel: @Composable RowScope.() -> Unit = {
        Text("เปิด")
    }
    val palletsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "พาเลสใน RL นี้",
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text("ปิด")
    }
    val backLabel: @Composable RowScope.() -> Unit = {
        Text("กลับ")
    }

    /**
     * This label is bold and coloured `Amber`, while `completeLabel` uses Black weight at 22sp.
     * This makes the complete button visually heavier than the not-complete one.
     */
    val notCompleteLabel: @Composable RowScope.() -> Unit = {
        Text("ไม่ครบ", fontWeight = FontWeight.Bold, color = Amber)
    }
    val completeLabel: @Composable RowScope.() -> Unit = {
        Text("✓ ครบ", fontWeight = FontWeight.Black, fontSize = 22.sp)
    }
    /**
     * The colour comes from `Brand` rather than the enclosing button's content colour.
     */
    val chooseSlotLabel: @Composable RowScope.() -> Unit = {
        Text("เลือกช่องเอง · ดูทุกช่องในคลัง 55", color = Brand, fontWeight = FontWeight.Bold)
    }
    /**
     * A placeholder for a slot-code query field. It has no receiver, matching a text field's
     * placeholder parameter.
     */
    val slotQueryPlaceholder: @Composable () -> Unit = {
        Text("พิมพ์รหัสช่อง เช่น 2C หรือ 2C-5")
    }
    val saveCountLabel: @Composable RowScope.() -> Unit = {
        Text("บันทึกยอดรับ", fontWeight = FontWeight.Bold)
    }
}
