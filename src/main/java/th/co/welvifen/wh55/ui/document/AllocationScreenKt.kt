package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.ui.common.errorRed
import th.co.welvifen.wh55.ui.queue.formatNumber

// This file holds part of the allocation screen's dialogs: a button of the
// override dialog and the remove-allocation dialog with its buttons and text.

@Composable
private fun OverrideDialog(busy: Boolean, model: DocumentViewModel) {
    // Disabled while busy so confirmOverride cannot fire again before the current action ends; the
    // 48 dp minimum height keeps the standard touch target size.
    OutlinedButton(
        onClick = model::confirmOverride,
        enabled = !busy,
        modifier = Modifier.heightIn(min = 48.dp),
    ) { Text("ยืนยันยกเว้น FIFO (เร่งด่วน)") }
}

/**
 * Tapping outside and the cancel button both call cancelRemove, and cancel stays enabled while
 * busy, so only confirmRemove is locked while work is running.
 */
@Composable
private fun RemoveDialog(allocation: Allocation, busy: Boolean, model: DocumentViewModel) {
    // The title carries the pallet number and the body its location and quantity, so the user sees
    // which allocation goes before confirming.
    AlertDialog(
        onDismissRequest = model::cancelRemove,
        confirmButton = {
            Button(
                onClick = model::confirmRemove,
                enabled = !busy,
                colors = ButtonDefaults.buttonColors(containerColor = errorRed),
                modifier = Modifier.heightIn(min = 48.dp),
            ) { Text("ลบพาเลส") }
        },
        dismissButton = {
            OutlinedButton(
                onClick = model::cancelRemove,
                modifier = Modifier.heightIn(min = 48.dp),
            ) { Text("ยกเลิก") }
        },
        title = { Text("ลบพาเลส #" + allocation.palletNo + "?") },
        text = { Text(allocation.locationCode + " · " + formatNumber(allocation.qty) + " ชิ้น", style = MaterialTheme.typography.titleMedium) },
    )
}
