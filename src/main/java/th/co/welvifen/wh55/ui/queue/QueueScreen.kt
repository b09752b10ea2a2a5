/*
 * Renders the receiving queue: a scan bar that opens documents, action buttons, and a list of
 * queued documents, all fed by QueueViewModel's state flow. State is collected with lifecycle
 * awareness, and the view model's onStart/onStop follow the screen's start and stop. One-shot
 * QueueEvent values from the events flow are turned into the navigation callbacks passed in. Two
 * local flags drive dialogs: a nullable RR draft and a logout confirmation. The scan field is only
 * enabled for focus while neither dialog is open, and QueueRow and progressText format a single
 * document's row.
 */
package th.co.welvifen.wh55.ui.queue

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.ui.common.MessageBar
import th.co.welvifen.wh55.ui.common.StatusChip
import th.co.welvifen.wh55.ui.common.TypeChip
import th.co.welvifen.wh55.ui.common.UpdateBar
import th.co.welvifen.wh55.ui.common.ErrorRed
import th.co.welvifen.wh55.ui.common.ReviewRowBackground
import th.co.welvifen.wh55.ui.common.rememberScanFocus
import th.co.welvifen.wh55.ui.common.SuccessGreen

/**
 * Used below as the 2dp border colour of the Outbound button; internal, so other files in this
 * module can reuse the same colour.
 */
internal val OutboundOrange = Color(0xFFEA580C)

/** หน้าคิวรอรับ: แถบสแกนเปิดเอกสาร, รายการเอกสาร และปุ่ม Kiosk / จบงาน / ตั้งค่า */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueScreen(
    userName: String?,
    onOpenDocument: (String) -> Unit,
    onOpenPallets: (documentId: Int, palletId: Int) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenOutbound: () -> Unit,
    onOpenPalletSearch: () -> Unit,
    onOpenBuilder: (documentId: Int) -> Unit,
    onSwitchToKs: () -> Unit,
    onLogout: () -> Unit,
    viewModel: QueueViewModel = viewModel(factory = QueueViewModel.Factory),
) {
    // The State holder is kept, not just the delegated value, because it is handed to QueueItem at
    // the list so rows can read the latest state themselves.
    val state = viewModel.state.collectAsStateWithLifecycle()
    val s by state
    var askLogout by remember { mutableStateOf(false) }
    // null means the RR dialog is hidden; an empty string means it is shown with nothing typed
    // yet, which is how the RR button opens it.
    var rrDraft by remember { mutableStateOf<String?>(null) }

    // Confirm clears the draft first and then calls startRr with the captured text, which may be
    // blank; the field label says a blank number lets the system issue one.
    rrDraft?.let { draft ->
        AlertDialog(
            onDismissRequest = { rrDraft = null },
            confirmButton = { TextButton(onClick = { rrDraft = null; viewModel.startRr(draft) }) { Text("เริ่มรับคืน") } },
            dismissButton = { TextButton(onClick = { rrDraft = null }) { Text("ยกเลิก") } },
            title = { Text("เปิด RR แล้วยิง?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("เปิด RR แล้วยิงของขึ้นพาเลส ยืนยัน แล้ววางลงช่องที่จอง ของเข้าสต๊อกทันที")
                    // Input is cut to 100 characters, so pasting 120 characters keeps only the
                    // first 100.
                    OutlinedTextField(
                        value = draft,
                        onValueChange = { rrDraft = it.take(100) },
                        label = { Text("เลข RR (เว้นว่างให้ระบบออกเอง)") },
                        singleLine = true,
                    )
                }
            },
        )
    }

    // Logout only runs after this confirmation; dismissing or cancelling just resets the flag.
    if (askLogout) {
        AlertDialog(
            onDismissRequest = { askLogout = false },
            confirmButton = { TextButton(onClick = { askLogout = false; onLogout() }) { Text("ออกจากระบบ") } },
            dismissButton = { TextButton(onClick = { askLogout = false }) { Text("ยกเลิก") } },
            title = { Text("จบงาน?") },
            text = { Text(userName.orEmpty() + " จะออกจากเครื่องนี้ คนต่อไปต้องล็อกอินด้วยบัญชีของตัวเอง") },
        )
    }

    // รีเฟรชคิวทุกครั้งที่หน้านี้กลับมา start
    androidx.lifecycle.compose.LifecycleStartEffect(viewModel) {
        // onStart runs each time the screen reaches STARTED, so the queue refreshes on every
        // return. onStop runs on stop, when the effect leaves composition, or when the viewModel
        // key changes.
        viewModel.onStart()
        onStopOrDispose { viewModel.onStop() }
    }

    // Keyed on viewModel, this collector lives as long as the screen is composed and restarts only
    // for a new view model instance. Events are mapped one-to-one onto the navigation callbacks.
    androidx.compose.runtime.LaunchedEffect(viewModel) {
        viewModel.events.collect { ev ->
            when (ev) {
                is QueueEvent.OpenDocument -> onOpenDocument(ev.documentNo)
                is QueueEvent.OpenPallets -> onOpenPallets(ev.documentId, ev.palletId)
                is QueueEvent.OpenBuilder -> onOpenBuilder(ev.documentId)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("คิวรอรับ")
                        userName?.let {
                            androidx.compose.material3.Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
                actions = {
                    TextButton(onClick = onSwitchToKs) { Text("Kiosk") }
                    TextButton(onClick = { askLogout = true }) { Text("จบงาน") }
                    TextButton(onClick = onOpenSettings) { Text("ตั้งค่า") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // While either dialog is open, enabled is false so the scan field does not compete for
            // focus with the dialog's own controls.
            ScanBar(s, viewModel, enabled = rrDraft == null && !askLogout)
            UpdateBar()
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedButton(
                    onClick = onOpenOutbound,
                    modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                    border = androidx.compose.foundation.BorderStroke(2.dp, OutboundOrange),
                ) { Text("ตัด Outbound") }
                OutlinedButton(
                    onClick = onOpenPalletSearch,
                    modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                ) { Text("ค้นหาพาเลส") }
            }
            // Setting the draft to "" opens the RR dialog. The button is disabled while a scan is
            // being opened.
            OutlinedButton(
                onClick = { rrDraft = "" },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).heightIn(min = 48.dp),
                enabled = !s.opening,
            ) { Text("ยิงรับ (RR)") }
            // Error and arrival messages are independent, so both bars can show at once.
            s.error?.let { MessageBar(it, ErrorRed) }
            s.arrival?.let { MessageBar(it, SuccessGreen) }
            HorizontalDivider()

            // busy wins over everything, even when documents are already loaded. With an empty
            // list and an error, the placeholder text is blank so only the red message bar
            // explains the state.
            when {
                s.busy -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                s.documents.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), Alignment.Center) {
                    Text(
                        text =
                            if (s.error == null) "ยังไม่มีเอกสารรอรับ\nสแกน QR บนใบส่งเพื่อเปิดเอกสาร" else "",
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Built inside the LazyColumn content lambda with the current document list,
                    // the callbacks and the State holder.
                    val row = QueueItem(s.documents, onOpenBuilder, onOpenPallets, onOpenDocument, state)
                    // Rows are keyed by document id so they keep identity across refreshes.
                    // Duplicate ids in one list would make LazyColumn fail on the repeated key.
                    items(s.documents.size, key = { s.documents[it].id }) { with(row) { Content(it) } }
                }
            }
        }
    }
}

/** แถบสแกนเปิดเอกสาร + สรุปจำนวนรอรับ/ผลต่าง */
@Composable
private fun ScanBar(s: QueueUiState, model: QueueViewModel, enabled: Boolean) {
    // The returned requester is attached to the scan field below; enabled comes from the caller's
    // dialog flags.
    val focus = rememberScanFocus(enabled)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // showKeyboardOnFocus = false keeps the on-screen keyboard down when the field gets
            // focus, and input is shown in capitals. The IME Go action and the button both call
            // openScanned.
            OutlinedTextField(
                value = s.scanText,
                onValueChange = model::onScanTextChange,
                modifier = Modifier.weight(1f).focusRequester(focus),
                placeholder = { Text("สแกน / พิมพ์เลขเอกสาร") },
                singleLine = true,
                isError = s.hint != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Go,
                    showKeyboardOnFocus = false,
                ),
                keyboardActions = KeyboardActions(onGo = { model.openScanned() }),
            )
            // Only the button checks for opening and blank text; while opening, its label switches
            // to an ellipsis.
            Button(
                onClick = { model.openScanned() },
                enabled = !s.opening && s.scanText.isNotBlank(),
                modifier = Modifier.heightIn(min = 56.dp),
            ) { Text(if (s.opening) "…" else "เปิด") }
        }
        s.hint?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        // Shows the waiting and review totals, switching to the error colour as soon as review is
        // above zero.
        Text(
            text = "รอรับ ${formatNumber(s.waiting)} · ผลต่าง ${formatNumber(s.review)}",
            style = MaterialTheme.typography.titleSmall,
            color = if (s.review > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
internal fun QueueRow(doc: Document, nowMillis: Long, onClick: () -> Unit) {
    // Rows whose status is exactly "review" get the highlight background; the whole row is the
    // click target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (doc.status == "review") ReviewRowBackground else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(doc.documentNo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    TypeChip(doc.documentType)
                }
                // The plate falls back to "-" when it is null or blank.
                Text(
                    text = "${partyOf(doc)} · รถ ${doc.vehiclePlate.orEmpty().ifBlank { "-" }}",
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            StatusChip(doc.status)
        }
        Text(progressText(doc), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
        // A null result from waitedText means no waiting line is shown.
        waitedText(doc, nowMillis)?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        }
    }
}

/**
 * Always starts with SKU count and expected quantity. While counting, it appends confirmed lines
 * and received quantity and, if the variance is non-zero, a signed difference: a variance of 20
 * reads "+20". A negative value gets no plus, so its sign is left to formatNumber, and zero adds
 * nothing.
 */
private fun progressText(doc: Document): String {
    val sb = StringBuilder()
    sb.append("${formatNumber(doc.lineCount)} SKU · ${formatNumber(doc.expectedQty)} ชิ้น")
    if (doc.isCounting()) {
        sb.append(" · นับแล้ว ${formatNumber(doc.confirmedLines)}/${formatNumber(doc.lineCount)}")
        sb.append(" · รับ ${formatNumber(doc.receivedQty)}/${formatNumber(doc.expectedQty)}")
        val diff = doc.variance()
        if (diff != 0) sb.append(" · ผลต่าง ${if (diff > 0) "+" else ""}${formatNumber(diff)}")
    }
    return sb.toString()
}
