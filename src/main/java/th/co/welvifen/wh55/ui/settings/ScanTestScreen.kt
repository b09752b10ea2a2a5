/*
 * Shows a scan test page that collects barcode scans and diagnostic messages from a ScanBus into
 * an in-memory list, newest first, along with the current scanner settings. Two LaunchedEffects
 * keyed on scanBus collect the two flows and prepend entries stamped HH:mm:ss. The list is held
 * with remember, so it is lost when the screen leaves composition, and the Clear action empties
 * it. A LazyColumn shows scans as green cards and notes as amber bars. Text typed in the field is
 * never added to the log.
 */
package th.co.welvifen.wh55.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import th.co.welvifen.wh55.data.settings.ScannerMode
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanBus

/**
 * หน้าทดสอบการสแกน: แสดงผลสแกนและข้อความวินิจฉัยจาก [ScanBus] ไว้ในหน่วยความจำเท่านั้น
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanTestScreen(
    settings: SettingsRepository,
    scanBus: ScanBus,
    onBack: () -> Unit,
) {
    // Starts as null until the repository flow first emits, so the settings header is skipped
    // until then.
    val current by settings.settings.collectAsState(initial = null)
    val log = remember { mutableStateListOf<ScanLogEntry>() }
    var testText by remember { mutableStateOf("") }
    // Locale.US keeps the time digits ASCII whatever the device locale; remember keeps one
    // formatter across recompositions.
    val fmt = remember { SimpleDateFormat("HH:mm:ss", Locale.US) }

    // Keyed on scanBus, so passing a different bus restarts collection on it while keeping
    // existing log entries. Inserting at index 0 keeps the newest on top: scans A then B show B
    // above A.
    LaunchedEffect(scanBus) {
        scanBus.scans.collect { e ->
            log.add(0, ScanLogEntry.Scan(fmt.format(Date()), e.value, e.kind.label, e.source.label))
        }
    }
    // collect suspends while its flow is active, so the diagnostics flow needs its own coroutine
    // rather than following the scans collector.
    LaunchedEffect(scanBus) {
        scanBus.diagnostics.collect { d ->
            log.add(0, ScanLogEntry.Note(fmt.format(Date()), d))
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("เทสต์สแกน (Scan Test)") },
                navigationIcon = { TextButton(onClick = onBack) { Text("◀ ย้อนกลับ") } },
                actions = { TextButton(onClick = { log.clear() }) { Text("ล้างผล") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header is omitted while settings are still null.
            current?.let { s ->
                Text("โหมด: ${s.scannerMode.label}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The action and extra are shown only for modes other than KEYBOARD; a blank extra
                // shows a hint that a scan will list the available keys.
                if (s.scannerMode != ScannerMode.KEYBOARD) {
                    Text(
                        "action: ${s.broadcastAction}\n" +
                            "extra: ${s.broadcastExtra.ifBlank { "(ว่าง — ยิงแล้วจะแสดง key ที่มีให้)" }}",
                        style = MaterialTheme.typography.bodySmall,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
            Text(
                "ยิงบาร์โค้ดได้เลยโดยไม่ต้องแตะช่องใด ถ้าไม่มีอะไรขึ้น ให้ลองเปลี่ยนยี่ห้อ/action ในหน้าตั้งค่า แล้วกดบันทึกก่อนกลับมาทดสอบ",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The field only holds local text for manual typing tests; its value never reaches the
            // log.
            OutlinedTextField(
                value = testText,
                onValueChange = { testText = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("ช่องทดสอบ (type phrase / ทดสอบพิมพ์อักขระ)") },
                singleLine = true,
            )
            HorizontalDivider()
            // The placeholder sits above the LazyColumn, which renders nothing while the log is
            // empty.
            if (log.isEmpty()) {
                Text("ยังไม่มีผลสแกน", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // No key is given, so rows are identified by position; each prepend shifts every
                // existing row down one index.
                items(log) { e ->
                    when (e) {
                        is ScanLogEntry.Scan -> Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFFE8F5E9), RoundedCornerShape(8.dp))
                                .padding(10.dp),
                        ) {
                            Text(e.value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                            // The length counts the UTF-16 chars of the scanned value, so "ABC123"
                            // shows 6.
                            Text("${e.kind} · ${e.source} · ${e.time} · ${e.value.length} ตัว",
                                style = MaterialTheme.typography.bodySmall)
                        }
                        is ScanLogEntry.Note -> Text(
                            "${e.time} ${e.message}",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFFB45309), RoundedCornerShape(8.dp))
                                .padding(10.dp),
                        )
                    }
                }
            }
        }
    }
}
