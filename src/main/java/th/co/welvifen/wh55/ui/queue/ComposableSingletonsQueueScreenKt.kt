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
    internal val `lambda$1565106582`: @Composable () -> Unit = {
        Text("รับของใหม่จากโรงงาน (RR)")
    }

    internal val `lambda$255525861`: @Composable () -> Unit = {
        Text("เลขอ้างอิง PO / ใบส่งของ (ถ้ามี)")
    }

    /**
     * The RowScope receiver fits Row-based slots such as button bodies; the same cancel text
     * appears again as a separate field, so editing one leaves the other unchanged.
     */
    internal val `lambda$-1644121603`: @Composable RowScope.() -> Unit = {
        Text("เปิด RR")
    }

    internal val `lambda$1950779323`: @Composable RowScope.() -> Unit = {
        Text("ยกเลิก")
    }

    internal val `lambda$-1389179467`: @Composable () -> Unit = {
        Text("ออกจากระบบ?")
    }

    internal val `lambda$33561518`: @Composable RowScope.() -> Unit = {
        Text("ออกจากระบบ")
    }

    internal val `lambda$-1102382928`: @Composable RowScope.() -> Unit = {
        Text("ยกเลิก")
    }

    internal val `lambda$1407772530`: @Composable RowScope.() -> Unit = {
        Text("KS")
    }

    internal val `lambda$707690075`: @Composable RowScope.() -> Unit = {
        Text("ออก")
    }

    internal val `lambda$465992762`: @Composable RowScope.() -> Unit = {
        Text("ตั้งค่า")
    }

    /**
     * Only this entry sets a color, OutboundOrange, which must resolve within this package.
     */
    internal val `lambda$701496577`: @Composable RowScope.() -> Unit = {
        Text("📦 เบิกออก", color = OutboundOrange, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$309126968`: @Composable RowScope.() -> Unit = {
        Text("🔎 ค้นหาพาเลส", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$700790045`: @Composable RowScope.() -> Unit = {
        Text("🏭 รับของใหม่จากโรงงาน (RR)", fontWeight = FontWeight.Bold)
    }

    /**
     * Every caller shares this one instance, so changing its text changes it everywhere.
     */
    internal val `lambda$-1874602477`: @Composable () -> Unit = {
        Text("ใบแปะ · เลขบนพาเลส 30-3 · RL/RR")
    }
}
