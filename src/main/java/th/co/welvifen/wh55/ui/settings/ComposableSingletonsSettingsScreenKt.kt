package th.co.welvifen.wh55.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kotlin form of the hand-written `ComposableSingletons$SettingsScreenKt.java` beside it (which the
 * build leaves out: the Compose compiler makes its own class of that name for SettingsScreen.kt).
 * The static texts of the settings screen, one shared lambda each.
 */
internal object ComposableSingletonsSettingsScreenKt {
    val `lambda$-1628563183`: @Composable () -> Unit = { Text("ตั้งค่า") }
    val `lambda$-1397880841`: @Composable RowScope.() -> Unit = { Text("‹ กลับ") }
    val `lambda$99545976`: @Composable RowScope.() -> Unit = { Text("ทดสอบสแกน (ใช้ค่าที่บันทึกแล้ว)") }
    val `lambda$1936209707`: @Composable RowScope.() -> Unit = { Text("ตรวจหาอัปเดต") }
    val `lambda$886783822`: @Composable () -> Unit = { Text("URL server") }
    val `lambda$-2088928649`: @Composable () -> Unit = { Text("Token เครื่อง (เว้นว่างได้)") }
    val `lambda$359378377`: @Composable () -> Unit = { Text("Broadcast action") }
    val `lambda$674576256`: @Composable () -> Unit = { Text("Extra key ของค่าบาร์โค้ด") }
}
