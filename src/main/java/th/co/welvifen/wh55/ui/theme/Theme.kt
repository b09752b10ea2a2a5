package th.co.welvifen.wh55.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import th.co.welvifen.wh55.ui.common.ErrorRed

/** The app's light Material theme: the RL blue of the type chips as primary, the app's error red. */
@Composable
fun Wh55Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Color(0xFF0D47A1), error = ErrorRed),
        content = content,
    )
}
