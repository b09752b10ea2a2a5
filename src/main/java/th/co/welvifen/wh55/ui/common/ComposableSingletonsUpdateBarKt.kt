package th.co.welvifen.wh55.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Content of the "later" TextButton in UpdateBar.
internal object ComposableSingletonsUpdateBarKt {
    /**
     * Kept in one object so every UpdateBar reuses this single lambda instance.
     */
    val laterLabel: @Composable RowScope.() -> Unit = {
        Text(text = "ไว้ทีหลัง")
    }
}
