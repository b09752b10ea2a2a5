package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.ui.queue.formatNumber

/**
 * Passing null for onRemove hides the remove button on every allocation.
 */
@Composable
private fun AllocationRow(allocation: Allocation, busy: Boolean, onRemove: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Any nonzero overrideUsed, not just 1, appends the PIN tag; zero leaves the label
        // unchanged.
        val tag = if (allocation.overrideUsed != 0) " · PIN" else ""
        // The weight makes the label take all width left over, so the remove button always sits at
        // the row's end.
        Text(
            "พาเลส #${allocation.palletNo} · ${allocation.locationCode} · " +
                "${formatNumber(allocation.qty)} ชิ้น$tag",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // Only allocations that are not committed yet can be removed; the button
        // uses a text label with an enlarged touch target.
        if (onRemove != null && allocation.committedAt == null) {
            // While busy the button stays visible but disabled, so the row layout does not shift.
            TextButton(
                onClick = onRemove,
                enabled = !busy,
                modifier = Modifier.heightIn(min = 44.dp),
            ) { AllocationRemoveLabel() }
        }
    }
}
