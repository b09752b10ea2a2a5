/*
 * Provides shared Compose pieces for showing status: app-wide status colors, a pill chip coloured
 * by the tone that statusLabel returns, a two-colour type badge, and a full-width white-text
 * message bar. The bar becomes dismissible only when a callback is passed.
 */
package th.co.welvifen.wh55.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.ui.queue.StatusTone
import th.co.welvifen.wh55.ui.queue.statusLabel

/** สีสถานะทั่วแอป */
val SuccessGreen = Color(0xFF1B5E20)
val ErrorRed = Color(0xFFB71C1C)
val ReviewRowBackground = Color(0xFFFDECEC)

@Composable
fun StatusChip(status: String) {
    val label = statusLabel(status)
    // Each tone maps to a light background paired with a darker text colour. Because this when is
    // an expression with no else branch, it must cover every StatusTone value, so a new tone needs
    // its own branch here.
    val (bg, fg) = when (label.tone) {
        StatusTone.AMBER -> Color(0xFFFEF3C7) to Color(0xFFB45309)
        StatusTone.BLUE -> Color(0xFFDBEAFE) to Color(0xFF1D4ED8)
        StatusTone.GREEN -> Color(0xFFD1FAE5) to Color(0xFF047857)
        StatusTone.RED -> Color(0xFFFEE2E2) to Color(0xFFB91C1C)
        StatusTone.GRAY -> Color(0xFFF1F5F9) to Color(0xFF475569)
        StatusTone.VIOLET -> Color(0xFFEDE9FE) to Color(0xFF6D28D9)
    }
    // An Int passed to RoundedCornerShape is a percent, so 50 rounds both ends fully into a pill.
    Surface(shape = RoundedCornerShape(50), color = bg) {
        Text(
            text = label.text,
            color = fg,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        )
    }
}

@Composable
fun TypeChip(type: String) {
    // Only the exact string "RL" gets the first colour. Every other value, including an empty
    // string or a lowercase "rl", gets the second.
    val bg = if (type == "RL") Color(0xFF0D47A1) else Color(0xFF6A1B9A)
    Surface(shape = RoundedCornerShape(4.dp), color = bg) {
        Text(
            text = type,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}

/**
 * แถบข้อความสีเต็ม.
 * [onDismiss] ทำให้แตะเพื่อปิดได้ และแสดงปุ่ม ✕.
 */
@Composable
fun MessageBar(text: String, background: Color, onDismiss: (() -> Unit)? = null) {
    // The clickable modifier comes before padding, so the tap area and ripple cover the padded
    // bar. Without onDismiss, an empty Modifier is chained and the bar is not clickable.
    Row(
        Modifier
            .fillMaxWidth()
            .background(background)
            .then(if (onDismiss != null) Modifier.clickable(onClick = onDismiss) else Modifier)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the message take all the width that is left, which pushes the ✕ to the
        // right edge.
        Text(
            text = text,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        // The ✕ has no handler of its own. Tapping it works only because the whole bar is
        // clickable.
        if (onDismiss != null) {
            Text(text = "✕", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
    }
}
