package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.LocationOption
import th.co.welvifen.wh55.ui.common.successGreen

@Composable
private fun ZoneLine(draft: AllocationDraft) {
    val zone = draft.zone
    // A known zone wins even while suggestions are still loading.
    val (label, color) = when {
        zone != null -> goLabel(zone) to MaterialTheme.colorScheme.primary
        // suggestions == null: still looking up the product's zone
        draft.suggestions == null ->
            "กำลังหาโซนของสินค้า…" to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        else -> "ยังไม่กำหนดโซนให้สินค้านี้" to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    }
    Text(label, color = color, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
private fun LocationBox(
    draft: AllocationDraft,
    busy: Boolean,
    modifier: Modifier,
    model: DocumentViewModel,
) {
    // Read once so the click handler and the displayed content act on the same values for this
    // composition.
    val location = draft.location
    val top = draft.topSuggestion
    // The border turns green only once a location is chosen. A suggestion alone keeps it grey.
    Column(
        modifier = modifier
            .heightIn(min = 64.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(2.dp, if (location != null) successGreen else Color(0xFF90A4AE), RoundedCornerShape(8.dp))
            .clickable(enabled = !busy && !draft.searching) {
                // Taps follow the same order as the content below, so the box always does what its
                // text offers. Taps are ignored while busy or searching.
                when {
                    // Clearing sends the next tap to the top suggestion or to the picker.
                    location != null -> model.clearLocation()       // แตะเพื่อเปลี่ยน
                    top != null -> model.useTopSuggestion()          // chip → กดเพื่อใช้
                    else -> model.showSuggestions()                  // open picker
                }
            }
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // Searching is checked first so a running search hides any earlier location or suggestion.
        when {
            draft.searching -> Text("กำลังค้นหา…", style = MaterialTheme.typography.bodyMedium)
            location != null -> {
                Text(location.locationCode, color = successGreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text("ยิงป้ายช่องนี้ = บันทึกเลย · แตะเปลี่ยน",
                    style = MaterialTheme.typography.bodySmall)
            }
            top != null -> {
                Text("แตะใช้ช่องแนะนำ", color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium)
                Text(top.locationCode, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                ReasonText(slotReasons(top, draft.zone))
            }
            else -> {
                Text("สแกนป้าย Location", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text("หรือแตะดูรายการแนะนำ", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
