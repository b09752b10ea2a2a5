package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.ui.common.rememberScanFocus
import th.co.welvifen.wh55.ui.common.successGreen

/**
 * Allocation step. Without a pending draft it shows the scan field, the allocated lines and the finish
 * button; with a draft it shows the draft panel instead. Open override/remove dialogs are drawn on top.
 */
@Composable
fun Allocating(state: DocumentUiState, document: Document, model: DocumentViewModel) {
    val draft = state.draft
    // Neither field takes the scanner focus while a dialog is open.
    val overlayOpen = draft?.override != null || state.removing != null
    // The scan field asks for focus only when there is no draft and no dialog, so a returning
    // scanner lands in the scan field.
    val scanFocus = rememberScanFocus(draft == null && !overlayOpen)
    // The two focus conditions exclude each other, so at most one of the scan field and the
    // quantity field asks for focus. Both are false while a dialog is open.
    val qtyFocus = rememberScanFocus(draft != null && !overlayOpen, draft?.line)

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {

        // --- Scan field (only while no draft is pending) ---
        if (draft == null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = state.scanText,
                    onValueChange = model::onScanTextChange,
                    modifier = Modifier.weight(1f).focusRequester(scanFocus),
                    placeholder = { Text("สแกนบาร์โค้ดสินค้า") },
                    singleLine = true,
                    // Keep the soft keyboard hidden when the scan field takes focus.
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Search,
                        showKeyboardOnFocus = false,
                    ),
                    keyboardActions = KeyboardActions(onSearch = { model.submitScanText() }),
                )
                // The button needs non-blank text and an idle model. The keyboard Search action
                // calls submitScanText directly instead.
                Button(
                    onClick = model::submitScanText,
                    enabled = !state.busy && state.scanText.isNotBlank(),
                    modifier = Modifier.heightIn(min = 56.dp),
                ) { Text("ค้นหา") }
            }
        }

        // --- Body: draft panel XOR committed-allocation list ---
        Column(modifier = Modifier.weight(1f)) {
            // The body takes the leftover height, which keeps the finish button pinned to the
            // bottom when there is no draft.
            if (draft != null) {
                DraftView(draft, state.busy, qtyFocus, model)
            } else {
                AllocationLineList(document, state.busy, model)
            }
        }

        // --- Finish (only while no draft is pending) ---
        if (draft == null) {
            // The finish button is enabled only when the document counts as fully allocated and no
            // request is in flight. The label tells the operator when allocation is still
            // incomplete.
            val complete = allocationComplete(document)
            Button(
                onClick = model::finalizeReceiving,
                enabled = !state.busy && complete,
                colors = ButtonDefaults.buttonColors(containerColor = successGreen),
                modifier = Modifier.fillMaxWidth().padding(12.dp).heightIn(min = 56.dp),
            ) {
                Text(
                    text = if (complete) "ยืนยันเข้าสต๊อก" else "ยืนยันเข้าสต๊อก (จัดให้ครบก่อน)",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }

    // --- Dialogs (shown over the allocating step) ---
    draft?.override?.let { OverrideDialog(it, state.busy, model) }
    // The remove dialog depends only on state.removing, not on the draft, so it can appear in
    // either layout.
    state.removing?.let { RemoveDialog(it, state.busy, model) }
}

/**
 * Lines that already have allocations, each with its allocated quantities and a button that removes
 * them so the line can be allocated again.
 */
@Composable
private fun AllocationLineList(document: Document, busy: Boolean, model: DocumentViewModel) {
    // Lines marked "allocated" are listed even when their allocated quantity is 0, so they can
    // still be opened and edited.
    val allocated = document.lines.filter { it.allocatedQuantity > 0 || it.state == "allocated" }
    LineListHeader("เป้าหมาย")
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp)) {
        // Keys come from line ids, so ids must be unique within the document. LazyColumn rejects
        // duplicate keys.
        items(allocated, key = { it.id }) { line ->
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                // Rows here only display the line, so selection is fixed off and the click does
                // nothing.
                LineRow(line, selected = false, onClick = {})
                Text(
                    text = line.allocations.joinToString(", ") { "${it.quantity}" },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Remove from the last index down so the earlier indices stay valid.
                OutlinedButton(
                    onClick = { line.allocations.indices.reversed().forEach { model.requestRemove(line, it) } },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text("แก้ไขการจัดสรร") }
            }
        }
    }
}

/** Pending-allocation panel: right + remaining + qty + confirm, or an out-of-range note + re-scan. */
@Composable
private fun DraftView(
    draft: th.co.welvifen.wh55.ui.document.AllocationDraft,
    busy: Boolean,
    qtyFocus: FocusRequester,
    model: DocumentViewModel,
) {
    val line = draft.line
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(line.articleCode, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                Text(line.productName, style = MaterialTheme.typography.bodyMedium)
                Text(
                    "ใส่ได้อีก ${line.remaining} · เป้าหมาย ${line.requestedQuantity} / จัดแล้ว ${line.allocatedQuantity}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // The full-line check runs before the out-of-range check, so a line with nothing remaining
        // always shows the full message and the close button, even when outOfRange is also set.
        if (line.remaining <= 0) {
            // Line is already full: nothing more can be allocated, so only offer to close the draft.
            Text(
                "รายการนี้จัดสรรครบแล้ว (${line.allocatedQuantity}/${line.requestedQuantity}) — เพิ่มไม่ได้",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.error,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = model::cancelDraft,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            ) { Text("เสร็จสิ้น") }
        } else if (draft.outOfRange != null) {
            Text(
                "สแกนไม่ตรงรายการ: ${draft.outOfRange}",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.error,
            )
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = model::rescanForDraft,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            ) { Text("สแกนใหม่") }
        } else {
            // The hint spells out the two special inputs. For example, with remaining 4 and
            // allocated 6 it reads "ว่าง = ใส่ 4 · เอาออก = -6".
            LabeledQuantityField(
                label = "จำนวนที่ใส่",
                value = draft.quantity,
                onValueChange = model::onDraftQuantityChange,
                hint = "ว่าง = ใส่ ${line.remaining} · เอาออก = ${-line.allocatedQuantity}",
                // Keyed by the line so the field resets for each new line.
                focusRequester = qtyFocus,
                resetKey = draft.line,
            )
            Spacer(Modifier.height(12.dp))
            // An unparsable quantity shows a dash instead of a delta. newRemaining is shown as
            // provided by the draft.
            Text(
                "ใส่ ${draft.parsedDelta ?: "—"} · คงเหลือ ${draft.newRemaining}",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // Confirm stays disabled until the field has text and that text yields a parsed delta.
            // A blank field therefore cannot be confirmed from this button.
            Button(
                onClick = model::confirmDraft,
                enabled = !busy && draft.quantity.isNotBlank() && draft.parsedDelta != null,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            ) { Text("ยืนยันการจัดสรร") }
        }
    }
}

/** ⚠ Location-override confirm sheet: scanned bin vs system location + existing in that location. */
@Composable
private fun OverrideDialog(prompt: OverridePrompt, busy: Boolean, model: DocumentViewModel) {
    // Dismissing the dialog by tapping outside or pressing back calls the same cancel as the
    // cancel button. This means the override is never applied without an explicit confirm.
    AlertDialog(
        onDismissRequest = model::cancelOverride,
        title = {
            Text(
                "⚠ ตำแหน่งไม่ตรง",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.error,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("สินค้า: ${prompt.line.articleCode} — ${prompt.line.productName}")
                Text(
                    "ตำแหน่งที่สแกน: ${prompt.scannedBin}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    "ตำแหน่งในระบบ: ${prompt.systemLocation}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A null in-bin quantity is shown as 0, so the operator always sees a number.
                Text(
                    "ในตำแหน่งนั้นมีอยู่แล้ว: " +
                        if (prompt.inBinQuantity != null) "${prompt.inBinQuantity}" else "0",
                )
                Text("ยืนยันไหม?")
            }
        },
        confirmButton = {
            TextButton(
                onClick = model::confirmOverride,
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) { Text("ยืนยัน — เพิ่มเข้าตำแหน่งนี้") }
        },
        dismissButton = {
            TextButton(onClick = model::cancelOverride, enabled = !busy) { Text("ยกเลิก") }
        },
    )
}

/** Remove-allocation sheet. */
@Composable
private fun RemoveDialog(allocation: Allocation, busy: Boolean, model: DocumentViewModel) {
    // Dismissal cancels the removal in the same way as the cancel button.
    AlertDialog(
        onDismissRequest = model::cancelRemove,
        title = { Text("นำออก", style = MaterialTheme.typography.titleMedium) },
        text = { Text("นำ ${allocation.quantity} (${allocation.locationName}) ออกจากการจัดสรร?") },
        confirmButton = {
            TextButton(
                onClick = model::confirmRemove,
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) { Text("นำออก") }
        },
        dismissButton = {
            TextButton(onClick = model::cancelRemove, enabled = !busy) { Text("ยกเลิก") }
        },
    )
}
