/*
 * Draws the allocation step of a receiving document and the summary shown once it is finished. It
 * reads everything from DocumentUiState and Document, holds no state of its own, and sends every
 * user action to DocumentViewModel. Allocating switches on state.draft. With no draft it shows the
 * scan field, the per-line allocation list and the finish button. With a draft it shows DraftView,
 * where the quantity comes from the field or keypad and the location from a scan, the top
 * suggestion or the option list. The override and remove dialogs are driven by
 * state.draft.override and state.removing and close only through model calls.
 */
package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.DocumentLine
import th.co.welvifen.wh55.data.api.LocationOption
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.common.SuccessGreen
import th.co.welvifen.wh55.ui.common.rememberScanFocus
import th.co.welvifen.wh55.ui.queue.formatNumber

/**
 * Fixed reasons offered as chips in OverrideDialog; tapping one passes it to
 * onOverrideReasonChange as the whole reason text.
 */
private val QuickReasons = listOf("หัวหน้าอนุมัติหน้างาน", "ช่องในโซนเต็ม", "สินค้าล็อตเดียวกัน")

/**
 * Allocation step. Without a pending draft it shows the scan field, the allocated lines and the finish
 * button; with a draft it shows the draft panel instead. Open override/remove dialogs are drawn on top.
 */
@Composable
fun Allocating(state: DocumentUiState, document: Document, model: DocumentViewModel) {
    // This one value decides the whole layout: null gives the scan field, line list and finish
    // button, non-null gives the draft panel, and every branch below reads it.
    val draft = state.draft
    // Neither field takes the scanner focus while a dialog is open.
    val overlayOpen = draft?.override != null || state.removing != null
    // The two conditions are mutually exclusive, so at most one of the scan field and the quantity
    // field asks for focus at a time, and neither does while overlayOpen is true.
    val scanFocus = rememberScanFocus(draft == null && !overlayOpen)
    val qtyFocus = rememberScanFocus(draft != null && !overlayOpen, draft?.line)

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {

        // --- Scan field (only while no draft is pending) ---
        if (draft == null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field only reports its text to the model; the lookup runs in submitScanText,
                // reached either by the IME search action or by the button next to it.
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
                // The button is disabled while busy or while scanText is blank, so an empty scan
                // never reaches submitScanText through this button.
                Button(
                    onClick = model::submitScanText,
                    enabled = !state.busy && state.scanText.isNotBlank(),
                    modifier = Modifier.heightIn(min = 56.dp),
                ) { Text("ค้นหา") }
            }
        }

        // --- Body: draft panel XOR committed-allocation list ---
        Column(modifier = Modifier.weight(1f)) {
            // Only one of the draft panel and the line list is composed; the weight(1f) column
            // gives it all height left between the scan row and the finish button.
            if (draft != null) {
                DraftView(draft, state.busy, qtyFocus, model)
            } else {
                AllocationLineList(document, state.busy, model)
            }
        }

        // --- Finish (only while no draft is pending) ---
        if (draft == null) {
            // allocationComplete is re-read on every recomposition; the finish button stays
            // visible but disabled until it returns true, and its label adds a note asking to
            // allocate everything first.
            val complete = document.allocationComplete()
            Button(
                onClick = model::finalizeReceiving,
                enabled = !state.busy && complete,
                colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen),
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
    // The remove dialog appears whenever state.removing holds an allocation, which the row remove
    // buttons request through requestRemove; it is drawn after the draft dialog.
    state.removing?.let { RemoveDialog(it, state.busy, model) }
}

/**
 * Rows are keyed by line id, so each row keeps its identity when quantities or allocations in
 * doc.lines change.
 */
@Composable
private fun AllocationLineList(doc: Document, busy: Boolean, viewModel: DocumentViewModel) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(doc.lines, key = { it.id }) { line ->
            AllocationLineRow(line, busy, viewModel)
        }
    }
}

/**
 * One document line: its product, zone, received, allocated and remaining quantities and its
 * pallets; tapping an unfinished row hands the line to editLine.
 */
@Composable
private fun AllocationLineRow(line: DocumentLine, busy: Boolean, viewModel: DocumentViewModel) {
    // A fully allocated line is highlighted and can no longer be tapped.
    val done = line.remaining == 0
    // Background and clickable come before padding, so both the highlight and the touch area cover
    // the padded region as well.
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
        // A null or blank barcode is shown as "-" so the separator and product code still appear.
        Text(
            text = "${line.barcode?.takeIf { it.isNotBlank() } ?: "-"} · ${line.productCode}",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The zone badge is drawn only when the line has a zone.
        line.zone?.let { ZoneBadge(it) }
        Text(
            text = buildString {
                // Example: receivedQty 120 and allocatedQty 80 with remaining 40 gives the
                // received and allocated figures followed by a remaining of 40; once remaining is
                // 0, that part becomes a check mark and the text turns SuccessGreen.
                append("รับ ${formatNumber(line.receivedQty)} · จัดแล้ว ${formatNumber(line.allocatedQty)}")
                append(if (done) " · ครบ ✓" else " · เหลือ ${formatNumber(line.remaining)}")
                // The suggested pallet count is appended only when suggestedPallets is non-null.
                line.suggestedPallets?.let { append(" · แนะนำ $it พาเลส") }
            },
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Bold,
            color = if (done) SuccessGreen else MaterialTheme.colorScheme.onSurface,
        )
        // Each remove callback captures its own allocation, so requestRemove receives the exact
        // entry whose button was pressed.
        for (allocation in line.allocations) {
            AllocationRow(allocation, busy, onRemove = { viewModel.requestRemove(allocation) })
        }
        // The hint follows the same rule as the row's clickable: it is shown only while the line
        // still has a remaining quantity.
        if (!done) {
            Text(
                text = "แตะเพื่อจัดพาเลสถัดไป หรือสแกน Barcode สินค้า",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * One pallet of a line. onRemove is nullable, and passing null hides the remove button entirely.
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
        // Any non-zero overrideUsed adds a PIN tag to the row text.
        val tag = if (allocation.overrideUsed != 0) " · PIN" else ""
        // Example: palletNo 3, locationCode A-01 and qty 48 read as pallet #3 · A-01 · 48 followed
        // by the unit word, plus the PIN tag when it applies.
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
            // The remove button is disabled while busy, so it cannot be pressed during a pending
            // request.
            TextButton(
                onClick = onRemove,
                enabled = !busy,
                modifier = Modifier.heightIn(min = 44.dp),
            ) { AllocationRemoveLabel() }
        }
    }
}

/**
 * Draft panel for one line. The quantity text lives in draft.input and the chosen location in
 * draft.location; saving needs both to be valid.
 */
@Composable
private fun DraftView(
    draft: AllocationDraft,
    busy: Boolean,
    qtyFocus: FocusRequester,
    viewModel: DocumentViewModel,
) {
    val line = draft.line
    // The input must parse as an Int between 1 and line.remaining inclusive. With remaining 40,
    // "0", "41", "" and "4a" are invalid and "40" is valid.
    val qty = draft.input.toIntOrNull()
    val valid = qty != null && qty in 1..line.remaining

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFE3F2FD))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // ── Panel header ────────────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "จัดพาเลสลง Location",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f),
            )
            // Closing the panel is not gated on busy, unlike saving.
            TextButton(
                onClick = viewModel::closePanel,
                modifier = Modifier.heightIn(min = 40.dp),
            ) { Text("ปิด", fontWeight = FontWeight.Bold) }
        }

        // ── Product + remaining + capacity ──────────────────────────────────
        Text(line.productName, style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        val remaining = formatNumber(line.remaining)
        // The per-pallet capacity is shown when unitsPerPallet is known; otherwise a note says it
        // is not set.
        val capacity = line.unitsPerPallet?.let { " · พาเลสละ ${formatNumber(it)}" }
            ?: " · ยังไม่กำหนดจำนวนต่อพาเลส"
        Text("เหลือ $remaining ชิ้น$capacity",
            style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold)

        // ── Zone chip ───────────────────────────────────────────────────────
        ZoneLine(draft)

        // ── Qty + location on one row (Qty narrower) ────────────────────────
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // isError is set only once something has been typed, so an empty field is not red, yet
            // save stays disabled because valid is false. The soft keyboard stays hidden on focus,
            // leaving input to the scanner or the keypad below.
            OutlinedTextField(
                value = draft.input,
                onValueChange = viewModel::onQtyTextChange,
                label = { Text("จำนวน") },
                isError = draft.input.isNotEmpty() && !valid,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, showKeyboardOnFocus = false),
                textStyle = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.End,
                ),
                modifier = Modifier.weight(1f).focusRequester(qtyFocus),
            )
            // Weights of 1 and 1.2 make the location box slightly wider than the quantity field.
            LocationBox(draft, busy, modifier = Modifier.weight(1.2f), viewModel)
        }

        // ── Suggestion control: only while there is neither a location nor
        // a list of options ──────────────────────────────────────────────────
        if (draft.location == null && draft.options == null) {
            // The button is disabled while draft.searching is true, so a second lookup cannot be
            // started from here during a search.
            TextButton(
                onClick = viewModel::showSuggestions,
                enabled = !busy && !draft.searching,
                modifier = Modifier.heightIn(min = 40.dp),
            ) { Text("แนะนำ Location", fontWeight = FontWeight.Bold) }
        }

        // ── Body: the suggestion options, or else the keypad ────────────────
        Column(Modifier.weight(1f)) {
            // The option list replaces the keypad and fills the same weighted area; the keypad
            // comes back when draft.options is null again.
            if (draft.options != null) {
                LocationOptions(draft.options, draft.zone, viewModel)
            } else {
                // scrollable keypad body
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Keypad presses go to the model, which owns draft.input, rather than editing
                    // the text field directly.
                    Keypad(viewModel::keypadDigit, viewModel::keypadBackspace, viewModel::keypadClear)
                }
            }
        }

        // ── Green = save, full width at the bottom ──────────────────────────
        Button(
            onClick = viewModel::saveAllocation,
            enabled = !busy && valid && draft.location != null,
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SuccessGreen),
        ) {
            // The label follows a fixed precedence: busy, then missing location, then invalid
            // quantity. Example: remaining 40 with a location set and input 50 shows the 1–40
            // range message instead of the save target.
            Text(
                when {
                    busy -> "กำลังบันทึก…"
                    draft.location == null -> "สแกนป้าย Location ก่อน"
                    !valid -> "จำนวนต้องอยู่ระหว่าง 1–${formatNumber(line.remaining)}"
                    else -> "บันทึกพาเลส → ${draft.location.locationCode}"
                },
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

@Composable
private fun ZoneLine(draft: AllocationDraft) {
    val zone = draft.zone
    val (label, color) = when {
        // A known zone shows its goLabel. Otherwise a null suggestions value is read as still
        // loading, and a non-null one as no zone assigned; both of these use a faded color.
        zone != null -> zone.goLabel() to MaterialTheme.colorScheme.primary
        // suggestions == null: still looking up the product's zone
        draft.suggestions == null ->
            "กำลังหาโซนของสินค้า…" to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        else -> "ยังไม่กำหนดโซนให้สินค้านี้" to MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    }
    Text(label, color = color, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * Location slot of the draft. What a tap does and what is shown follow the same priority: current
 * location, then top suggestion, then a prompt to scan.
 */
@Composable
private fun LocationBox(
    draft: AllocationDraft,
    busy: Boolean,
    modifier: Modifier,
    model: DocumentViewModel,
) {
    val location = draft.location
    val top = draft.topSuggestion
    Column(
        modifier = modifier
            .heightIn(min = 64.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(2.dp, if (location != null) SuccessGreen else Color(0xFF90A4AE), RoundedCornerShape(8.dp))
            .clickable(enabled = !busy && !draft.searching) {
                // Taps are disabled while searching. Otherwise a chosen location is cleared so
                // another can be picked, a top suggestion is adopted, or the suggestion list is
                // opened.
                when {
                    location != null -> model.clearLocation()       // แตะเพื่อเปลี่ยน
                    top != null -> model.useTopSuggestion()          // chip → กดเพื่อใช้
                    else -> model.showSuggestions()                  // open picker
                }
            }
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // searching is checked first, so the loading text hides any location or suggestion while a
        // lookup runs.
        when {
            draft.searching -> Text("กำลังค้นหา…", style = MaterialTheme.typography.bodyMedium)
            location != null -> {
                Text(location.locationCode, color = SuccessGreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text("ยิงป้ายช่องนี้ = บันทึกเลย · แตะเปลี่ยน",
                    style = MaterialTheme.typography.bodySmall)
            }
            top != null -> {
                Text("แตะใช้ช่องแนะนำ", color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium)
                Text(top.locationCode, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                // The reason line for the top suggestion is built from slotReasons using the
                // draft's zone.
                ReasonText(slotReasons(top, draft.zone))
            }
            else -> {
                Text("สแกนป้าย Location", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text("หรือแตะดูรายการแนะนำ", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Joins all reason labels on one ellipsized line and draws nothing for an empty list; the line is
 * ErrorRed if any reason is a warning, otherwise SuccessGreen.
 */
@Composable
internal fun ReasonText(reasons: List<SlotReason>) {
    if (reasons.isEmpty()) return
    val hasWarning = reasons.any { it.warning }
    Text(
        text = reasons.joinToString(" · ") { it.label },
        style = MaterialTheme.typography.bodySmall,
        fontWeight = FontWeight.Bold,
        color = if (hasWarning) ErrorRed else SuccessGreen,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Builds an option's one-line stock text. The zone prefix is added only when zoneCode is non-null.
 * An empty location shows a single word; otherwise the total and reserved quantities are shown
 * through formatNumber. Example: zoneCode B, totalQty 200 and reservedQty 50 give zone B, then 200
 * pieces, then 50 reserved.
 */
internal fun locationSummary(option: LocationOption): String {
    val zone = option.zoneCode?.let { "โซน $it · " } ?: ""
    val stock = if (option.empty) "ว่าง" else "${formatNumber(option.totalQty)} ชิ้น · จอง ${formatNumber(option.reservedQty)}"
    return zone + stock
}

/**
 * Selectable location list with a count header and a close action that calls closeOptions.
 */
@Composable
private fun LocationOptions(options: List<LocationOption>, zone: ProductZone?, model: DocumentViewModel) {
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
            // Items are keyed by option id. Each row's content comes from LocationOptionItem,
            // which returns a function that is called with this item scope and the index.
            items(options.size, key = { options[it].id }) { index ->
                LocationOptionItem(options, model, zone)(this, index)
            }
        }
    }
}

/** Override dialog: asks for a PIN and a reason before the override is confirmed. */
@Composable
private fun OverrideDialog(prompt: OverridePrompt, busy: Boolean, model: DocumentViewModel) {
    // Confirm needs a PIN of at least four characters and a non-blank reason, so a PIN of 123
    // keeps it disabled. The dismiss button calls cancelOverride without checking busy.
    AlertDialog(
        // Don't allow dismissal while submitting.
        onDismissRequest = { if (!busy) model.cancelOverride() },
        title           = { Text("อนุมัติเข้าโซน (Override)") },
        text            = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(prompt.message, color = ErrorRed, fontWeight = FontWeight.Bold)
                // PasswordVisualTransformation masks only what is displayed; prompt.pin still
                // holds the plain digits.
                OutlinedTextField(
                    value = prompt.pin,
                    onValueChange = model::onOverridePinChange,
                    label = { Text("PIN") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = prompt.reason,
                    onValueChange = model::onOverrideReasonChange,
                    label = { Text("เหตุผล") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // FlowRow wraps the quick-reason chips onto further lines when they do not fit the
                // dialog width.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    for (reason in QuickReasons) {
                        AssistChip(
                            onClick = { model.onOverrideReasonChange(reason) },
                            label = { Text(reason, maxLines = 1) },
                        )
                    }
                }
                // A non-null prompt.error is shown below the chips, inside the same dialog.
                prompt.error?.let { Text(it, color = ErrorRed) }
            }
        },
        confirmButton = {
            Button(
                onClick  = { model.confirmOverride() },
                enabled  = !busy && prompt.pin.length >= 4 && prompt.reason.isNotBlank(),
                modifier = Modifier.heightIn(min = 48.dp),
            ) { Text(if (busy) "กำลังส่ง…" else "อนุมัติและบันทึก") }
        },
        dismissButton = { OutlinedButton(onClick = model::cancelOverride) { Text("ยกเลิก") } },
    )
}

/**
 * Asks to confirm removing one pallet, showing its number, location and quantity. Both an outside
 * tap and the cancel button call cancelRemove whatever the busy state; only confirm is disabled
 * while busy.
 */
@Composable
private fun RemoveDialog(allocation: Allocation, busy: Boolean, model: DocumentViewModel) {
    AlertDialog(
        onDismissRequest = model::cancelRemove,
        confirmButton = {
            Button(
                onClick = model::confirmRemove,
                enabled = !busy,
                colors = ButtonDefaults.buttonColors(containerColor = ErrorRed),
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

/**
 * Read-only summary of a completed document. completedAt is shown as given when present, each line
 * lists product code, received quantity and zone label, and onBack is the only action.
 */
@Composable
fun DoneSummary(
    document: Document,
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFE8F5E9))
                .padding(12.dp),
        ) {
            Text(
                "รับเข้าสต๊อกคลัง 55 แล้ว",
                style = MaterialTheme.typography.titleLarge,
                color = SuccessGreen,
                fontWeight = FontWeight.Bold,
            )
            document.completedAt?.let {
                Text("ปิดเอกสารเมื่อ $it", style = MaterialTheme.typography.bodyMedium)
            }
        }
        LazyColumn(
            modifier = Modifier.weight(1f),
        ) {
            // Lines are keyed by id, the same as in AllocationLineList.
            items(document.lines, key = { it.id }) { line ->
                Text(
                    "• ${line.productCode} — ${formatNumber(line.receivedQty)} ชิ้น" +
                        (line.zone?.let { " (${it.goLabel()})" } ?: ""),
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            // Trailing spacer so the last line does not sit directly against the back button.
            item { Spacer(Modifier.height(8.dp)) }
        }
        Button(
            onClick = onBack,
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .heightIn(min = 56.dp)
                .widthIn(min = 120.dp),
        ) {
            Text("กลับสู่เมนูหลัก")
        }
    }
}

// ---------------- Shared small composables ----------------

/** The red delete label of an allocation row. */
@Composable
private fun RowScope.AllocationRemoveLabel() = ComposableSingletonsAllocationScreenKt.removeLabel(this)

/**
 * Padding, then background, then padding: the outer vertical padding stays outside the colored
 * rounded shape, and the inner padding spaces the label inside it.
 */
@Composable
fun ZoneBadge(zone: ProductZone) {
    Text(
        zone.goLabel(),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
        color = Color.White,
        modifier = Modifier
            .padding(vertical = 2.dp)
            .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
