package th.co.welvifen.wh55.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kotlin form of the hand-written `ComposableSingletons$ScanTestScreenKt.java` beside it (which the
 * build leaves out: the Compose compiler makes its own class of that name for ScanTestScreen.kt).
 * The static texts of the scan test screen, one shared lambda each.
 */
internal object ComposableSingletonsScanTestScreenKt {
    val `lambda$-1313723088`: @Composable () -> Unit = { Text("ทดสอบสแกน") }
    val `lambda$1805177583`: @Composable RowScope.() -> Unit = { Text("‹ กลับ") }
    val `lambda$-244219266`: @Composable RowScope.() -> Unit = { Text("ล้าง") }
    val `lambda$255245777`: @Composable () -> Unit = { Text("ลองพิมพ์ช่องนี้ด้วยมือ (ต้องพิมพ์ได้ปกติ)") }
}
