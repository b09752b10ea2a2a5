package th.co.welvifen.wh55.ui.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import th.co.welvifen.wh55.ui.common.errorRed

/** Override dialog: asks for a PIN and a reason before the override is confirmed. */
@Composable
private fun OverrideDialog(prompt: OverridePrompt, busy: Boolean, model: DocumentViewModel) {
    // Confirm stays disabled while busy, and until the PIN has at least 4 characters and the
    // reason has some non-blank text. For example, a PIN of "123" keeps it disabled.
    AlertDialog(
        // Don't allow dismissal while submitting.
        onDismissRequest = { if (!busy) model.cancelOverride() },
        title           = { Text("อนุมัติเข้าโซน (Override)") },
        text            = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(prompt.message, color = errorRed, fontWeight = FontWeight.Bold)
                // The dialog keeps no state of its own. Each keystroke goes through the model, and
                // the field shows whatever prompt.pin holds next.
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
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Tapping a chip replaces the whole reason with that preset. It does not
                    // append, so any typed text is lost.
                    for (r in QuickReasons) {
                        AssistChip(
                            onClick = { model.onOverrideReasonChange(r) },
                            label = { Text(r, maxLines = 1) },
                        )
                    }
                }
                // Shown only when the prompt has an error. Otherwise nothing takes its place.
                prompt.error?.let { Text(it, color = errorRed) }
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
