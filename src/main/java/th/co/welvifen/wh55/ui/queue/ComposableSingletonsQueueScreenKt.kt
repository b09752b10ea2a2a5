/*
 * Holds fixed Compose text contents as object fields, so each lambda is created once and the same
 * instance is reused wherever a screen passes it as slot content.
 */
package th.co.welvifen.wh55.ui.queue

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Shared, state-free text contents used by the queue screen's dialogs, menus and buttons.
internal object ComposableSingletonsQueueScreenKt {

    /**
     * Lambdas without a receiver fit slots such as dialog titles or field labels; none reads
     * state, so their output never changes.
     */
    internal val rrTitle: @Composable () -> Unit = {
        Text("รับของใหม่จากโรงงาน (RR)")
    }

    internal val rrRefLabel: @Composable () -> Unit = {
        Text("เลขอ้างอิง PO / ใบส่งของ (ถ้ามี)")
    }

    /**
     * The RowScope receiver fits Row-based slots such as button bodies; the same cancel text
     * appears again as a separate field, so editing one leaves the other unchanged.
     */
    internal val openRrLabel: @Composable RowScope.() -> Unit = {
        Text("เปิด RR")
    }

    internal val rrDismissLabel: @Composable RowScope.() -> Unit = {
        Text("ยกเลิก")
    }

    internal val logoutTitle: @Composable () -> Unit = {
        Text("ออกจากระบบ?")
    }

    internal val logoutLabel: @Composable RowScope.() -> Unit = {
        Text("ออกจากระบบ")
    }

    internal val logoutDismissLabel: @Composable RowScope.() -> Unit = {
        Text("ยกเลิก")
    }

    internal val ksLabel: @Composable RowScope.() -> Unit = {
        Text("KS")
    }

    internal val signOutLabel: @Composable RowScope.() -> Unit = {
        Text("ออก")
    }

    internal val settingsLabel: @Composable RowScope.() -> Unit = {
        Text("ตั้งค่า")
    }

    /**
     * Only this entry sets a color, OutboundOrange, which must resolve within this package.
     */
    internal val outboundLabel: @Composable RowScope.() -> Unit = {
        Text("📦 เบิกออก", color = OutboundOrange, fontWeight = FontWeight.Bold)
    }

    internal val palletSearchLabel: @Composable RowScope.() -> Unit = {
        Text("🔎 ค้นหาพาเลส", fontWeight = FontWeight.Bold)
    }

    internal val newRrLabel: @Composable RowScope.() -> Unit = {
        Text("🏭 รับของใหม่จากโรงงาน (RR)", fontWeight = FontWeight.Bold)
    }

    /**
     * Every caller shares this one instance, so changing its text changes it everywhere.
     */
    internal val scanPlaceholder: @Composable () -> Unit = {
        Text("ใบแปะ · เลขบนพาเลส 30-3 · RL/RR")
    }
}
