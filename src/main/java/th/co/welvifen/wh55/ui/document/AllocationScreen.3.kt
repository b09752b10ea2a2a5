package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.DocumentLine
import th.co.welvifen.wh55.ui.common.successGreen
import th.co.welvifen.wh55.ui.queue.formatNumber

@Composable
private fun AllocationLineList(doc: Document, busy: Boolean, viewModel: DocumentViewModel) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Keying rows by id keeps each row's state with its line when the list changes; ids must
        // be unique within doc.lines or LazyColumn throws.
        items(doc.lines, key = { it.id }) { line ->
            AllocationLineRow(line, busy, viewModel)
        }
    }
}

@Composable
private fun AllocationLineRow(line: DocumentLine, busy: Boolean, viewModel: DocumentViewModel) {
    // A fully allocated line is highlighted and can no longer be tapped.
    val done = line.remaining == 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (done) Color(0xFFF1F8E9) else Color.Transparent)
            .clickable(enabled = !busy && !done) { viewModel.editLine(line) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(
            text = line.productName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // A null or blank barcode shows "-" so the row still reads "barcode · code".
        Text(
            text = "${line.barcode?.takeIf { it.isNotBlank() } ?: "-"} · ${line.productCode}",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        line.zone?.let { ZoneBadge(it) }
        Text(
            text = buildString {
                append("รับ ${formatNumber(line.receivedQty)} · จัดแล้ว ${formatNumber(line.allocatedQty)}")
                // Once remaining is exactly zero, the check mark replaces the remaining count.
                append(if (done) " · ครบ ✓" else " · เหลือ ${formatNumber(line.remaining)}")
                // The pallet suggestion appears only when suggestedPallets is non-null.
                line.suggestedPallets?.let { append(" · แนะนำ $it พาเลส") }
            },
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Bold,
            color = if (done) successGreen else MaterialTheme.colorScheme.onSurface,
        )
        // Existing allocations stay removable on a done line; only busy disables them.
        for (allocation in line.allocations) {
            AllocationRow(allocation, busy, onRemove = { viewModel.requestRemove(allocation) })
        }
        // The hint appears only while the row can still be tapped for allocation.
        if (!done) {
            Text(
                text = "แตะเพื่อจัดพาเลสถัดไป หรือสแกน Barcode สินค้า",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
