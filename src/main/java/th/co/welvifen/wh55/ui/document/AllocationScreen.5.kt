package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.ui.common.successGreen
import th.co.welvifen.wh55.ui.queue.formatNumber

/**
 * Allocation panel for one draft line. Saving needs a location and a quantity from 1 to
 * line.remaining.
 */
@Composable
private fun DraftView(
    draft: AllocationDraft,
    busy: Boolean,
    qtyFocus: FocusRequester,
    viewModel: DocumentViewModel,
) {
    val line = draft.line
    // toIntOrNull gives null for empty text, non-digits, or values beyond Int range, so all of
    // those count as invalid.
    val qty = draft.input.toIntOrNull()
    // If remaining is 0 or less, the range is empty, so valid is never true and save stays
    // disabled.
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
            TextButton(
                onClick = viewModel::closePanel,
                modifier = Modifier.heightIn(min = 40.dp),
            ) { Text("ปิด", fontWeight = FontWeight.Bold) }
        }

        // ── Product + remaining + capacity ──────────────────────────────────
        Text(line.productName, style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        val remaining = formatNumber(line.remaining)
        // A null unitsPerPallet shows the "not set" text instead of a capacity figure.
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
            // Weight 1.2 against the quantity field's 1 gives the location box the wider share of
            // the row.
            LocationBox(draft, busy, modifier = Modifier.weight(1.2f), viewModel)
        }

        // ── Suggestion control: only while there is neither a location nor
        // a list of options ──────────────────────────────────────────────────
        if (draft.location == null && draft.options == null) {
            TextButton(
                onClick = viewModel::showSuggestions,
                enabled = !busy && !draft.searching,
                modifier = Modifier.heightIn(min = 40.dp),
            ) { Text("แนะนำ Location", fontWeight = FontWeight.Bold) }
        }

        // ── Body: the suggestion options, or else the keypad ────────────────
        Column(Modifier.weight(1f)) {
            // While suggestion options are listed they replace the keypad; the keypad returns only
            // when options is null.
            if (draft.options != null) {
                LocationOptions(draft.options, draft.zone, viewModel)
            } else {
                // scrollable keypad body
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Keypad(viewModel::keypadDigit, viewModel::keypadBackspace, viewModel::keypadClear)
                }
            }
        }

        // ── Green = save, full width at the bottom ──────────────────────────
        Button(
            onClick = viewModel::saveAllocation,
            enabled = !busy && valid && draft.location != null,
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = successGreen),
        ) {
            // Branch order matters: busy wins, then a missing location, then quantity. The else
            // branch can read draft.location.locationCode because the null case was handled above.
            // For example, remaining 120 gives the range text "1–120".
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
