package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.LocationOption
import th.co.welvifen.wh55.ui.common.errorRed
import th.co.welvifen.wh55.ui.common.successGreen
import th.co.welvifen.wh55.ui.queue.formatNumber

@Composable
internal fun ReasonText(reasons: List<SlotReason>) {
    // No reasons emits no Text at all, leaving no blank line.
    if (reasons.isEmpty()) return
    // One warning reason is enough to colour the whole joined line red; green only when no reason
    // warns.
    val hasWarning = reasons.any { it.warning }
    Text(
        text = reasons.joinToString(" · ") { it.label },
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold,
        color = if (hasWarning) errorRed else successGreen,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

internal fun locationSummary(option: LocationOption): String {
    // A null zone code drops the zone prefix entirely, so the summary starts with stock.
    val zone = option.zoneCode?.let { "โซน $it · " } ?: ""
    // Empty locations show a single label instead of total and reserved quantities.
    val stock = if (option.empty) "ว่าง" else "${formatNumber(option.totalQty)} ชิ้น · จอง ${formatNumber(option.reservedQty)}"
    return zone + stock
}

@Composable
private fun LocationOptions(options: List<LocationOption>, zone: ProductZone, model: DocumentViewModel) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White, RoundedCornerShape(8.dp)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "เลือก Location (${options.size})",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = { model.closeOptions() }) { Text("ปิด") }
        }
        HorizontalDivider()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keying by id keeps each row's state attached to its option when the list changes;
            // ids must be unique within options, since LazyColumn rejects duplicate keys.
            items(options, key = { it.id }) { option ->
                LocationOptionItem(option = option, zone = zone, model = model)
            }
        }
    }
}
