/*
 * Builds the settings form in Jetpack Compose. It collects SettingsViewModel's state, shows a
 * spinner until that state reports loaded, then lays out the server, scanner, sound, save and
 * app-version sections in one scrolling column. Every edit goes straight to a view-model callback,
 * and the form reads values back only from the collected state, so the view model owns the field
 * contents. Test-connection and save both run through the local-network permission gate. A Saved
 * event from the view model is turned into the onSaved callback, while the app-version section
 * bypasses the view model and drives the updater from the app container.
 */
package th.co.welvifen.wh55.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.settings.ScannerMode
import th.co.welvifen.wh55.data.settings.BroadcastPresets
import th.co.welvifen.wh55.data.update.AppUpdater
import th.co.welvifen.wh55.data.update.UpdateState
import th.co.welvifen.wh55.ui.common.SuccessGreen
import th.co.welvifen.wh55.ui.common.UpdateCard
import kotlinx.coroutines.launch

/**
 * Settings screen.
 *
 * Local-network permission is requested on this screen before the
 * test-connection / save actions are allowed to run.
 *
 * The enclosing Column uses a `.verticalScroll` modifier so overflow content
 * scrolls instead of being clipped. Tappable buttons keep at least a 48dp
 * touch area via explicit heightIn(min = 48.dp).
 *
 * [onBack] = null hides the back button entirely.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: (() -> Unit)?,
    onSaved: () -> Unit,
    onOpenScanTest: () -> Unit,
    viewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory),
) {
    // Collection follows the lifecycle, so the screen recomposes from the view model's latest
    // state only while it is at least started.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // The gate is remembered across recompositions. Its denied flag feeds the warning in
    // ServerSection, and runWithPermission wraps the two network actions below.
    val permissionGate = rememberLocalNetworkPermission()

    // Keyed on the view model, so the collector starts once and restarts only if a different view
    // model is supplied. Because Saved arrives as an emission rather than as a field of uiState,
    // onSaved runs once per emission instead of on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is SettingsEvent.Saved -> onSaved()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ตั้งค่า") },
                navigationIcon = {
                    if (onBack != null) {
                        // onBack is smart-cast to non-null inside the check, so it can be passed
                        // directly as the click handler.
                        TextButton(onClick = onBack) { Text("ย้อนกลับ") }
                    }
                },
            )
        },
    ) { innerPadding ->
        if (!uiState.loaded) {
            // Initial load has not completed yet — show a spinner rather than
            // flashing an unpopulated form that gets replaced a moment later.
            Box(
                Modifier.fillMaxSize().padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            // Returns only from the Scaffold content lambda and skips the form. The top bar is
            // still composed, so the back button stays usable during loading.
            return@Scaffold
        }

        // Modifier order matters here. innerPadding and imePadding sit outside verticalScroll, so
        // they shrink the viewport. The 16dp/8dp padding sits inside the scroll, so it moves with
        // the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                // Lift the whole form clear of the soft keyboard.
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only the test button's click goes through the permission gate. Typing in the fields
            // calls the view model directly, with no permission check.
            ServerSection(
                state = uiState,
                viewModel = viewModel,
                localNetworkDenied = permissionGate.denied,
                onTestConnection = {
                    permissionGate.runWithPermission { viewModel.testConnection() }
                },
            )
            HorizontalDivider()
            ScannerSection(state = uiState, viewModel = viewModel)
            // Scan test button.
            OutlinedButton(
                onClick = onOpenScanTest,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                Text("ทดสอบสแกน")
            }
            HorizontalDivider()
            // Notification sound on/off.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text("เสียงแจ้งเตือน", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "ดังและสั่นเมื่อมีเอกสารเข้าคิวรอรับใหม่",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The switch is fully controlled: checked reads soundEnabled from state, so a
                // toggle shows only after the view model has updated that field.
                Switch(
                    checked = uiState.soundEnabled,
                    onCheckedChange = { enabled ->
                        viewModel.onSoundEnabledChange(enabled)
                    },
                )
            }
            // Disabled while saving, so repeated taps cannot start another save until the flag
            // clears. The 56dp minimum makes it taller than the 48dp secondary buttons.
            Button(
                onClick = { permissionGate.runWithPermission { viewModel.save() } },
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                enabled = !uiState.saving,
            ) {
                Text(
                    text = if (uiState.saving) "กำลังบันทึก…" else "บันทึก",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            HorizontalDivider()
            // Comes last in the column. If the app container cannot be found it renders nothing,
            // leaving only the divider above.
            AppVersionSection()
        }
    }
}

/**
 * In-app self-update UI. Reads the [AppUpdater] from the app's DI container
 * and drives it directly; renders nothing when the container is unavailable.
 */
@Composable
private fun AppVersionSection() {
    val context = LocalContext.current
    // The container lookup is remembered per context. The safe cast plus elvis return exits this
    // composable early when the application is not a Wh55App, which is the case where the section
    // stays empty.
    val container = remember(context) { (context.applicationContext as? Wh55App)?.container } ?: return
    val updater = container.updater
    // Observed from the updater itself, not from SettingsViewModel, so update progress does not
    // pass through the screen's uiState.
    val state by updater.state.collectAsStateWithLifecycle()

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("เวอร์ชันแอป ${updater.versionName}", style = MaterialTheme.typography.titleMedium)
        Text(
            text = "แอปตรวจหาเวอร์ชันใหม่จากหน้า \"ไฟล์ดาวน์โหลด\" ของเว็บเองทุกครั้งที่เปิดหน้าแรก",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        // Update status card.
        UpdateCard(
            state = state,
            onUpdate = { container.appScope.launch { installAppUpdate(updater, container) } },
            onAllow = {
                context.startActivity(updater.permissionIntent())
            },
            onDismiss = { updater.dismiss() },
            true,
        )

        // Disabled while a check, download or install is running.
        val isRunning = state is UpdateState.Downloading || state is UpdateState.Installing ||
            state is UpdateState.Checking
        // Launches installAppUpdate on the same appScope. The button is disabled for Checking,
        // Downloading and Installing. For example, during Downloading isRunning is true and a tap
        // does nothing, while any other state leaves it enabled.
        OutlinedButton(
            onClick = { container.appScope.launch { installAppUpdate(updater, container) } },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            enabled = !isRunning,
        ) {
            Text("ติดตั้งเวอร์ชันล่าสุด")
        }
    }
}

/** Server URL, device token, and the explicit test-connection affordance. */
@Composable
private fun ServerSection(
    state: SettingsUiState,
    viewModel: SettingsViewModel,
    localNetworkDenied: Boolean,
    onTestConnection: () -> Unit,
) {
    Text(
        "เซิร์ฟเวอร์",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
    // isError and the supporting message are both driven by urlError. When urlError is null,
    // supportingText is null too, so no supporting line is drawn.
    OutlinedTextField(
        value = state.serverUrl,
        onValueChange = viewModel::onServerUrlChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Dashboard URL") },
        isError = state.urlError != null,
        supportingText = state.urlError?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Uri,
            imeAction = ImeAction.Next,
        ),
        singleLine = true,
    )
    // This field has no isError or supporting text, so it never shows inline validation.
    OutlinedTextField(
        value = state.deviceToken,
        onValueChange = viewModel::onDeviceTokenChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Device Token") },
        // ASCII-only keyboard.
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Ascii,
            imeAction = ImeAction.Done,
        ),
        singleLine = true,
    )
    // Disabled while testing, so a second test cannot be started from this button until the first
    // finishes. The label changes at the same time.
    OutlinedButton(
        onClick = onTestConnection,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        enabled = !state.testing,
    ) {
        Text(if (state.testing) "กำลังทดสอบ…" else "ทดสอบการเชื่อมต่อ")
    }
    // The banner appears only once a test has produced a result. A null testResult shows nothing.
    state.testResult?.let { result ->
        ConnectionResultBanner(result = result)
    }
    // Shown whenever the gate reports denial, whether or not a test has run.
    if (localNetworkDenied) {
        Text(
            text = "ยังไม่ได้อนุญาต \"อุปกรณ์ใกล้เคียง/เครือข่ายในวง LAN\" ถ้า server อยู่ในวง LAN แอปจะเชื่อมต่อไม่ได้ " +
                "เปิดสิทธิ์ได้ที่ ตั้งค่าเครื่อง → แอป → คลัง 55 → สิทธิ์",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun ConnectionResultBanner(result: ConnectionTestResult) {
    // The when has no else branch and is used as an expression, so the compiler requires every
    // result kind to be covered here. Success shows the waiting and review counts it carries.
    // Failure shows its own message on the theme error color. ReachableNeedsLogin is matched as a
    // single object, without is, and shares the success color.
    val (text, color) = when (result) {
        is ConnectionTestResult.Success ->
            "เชื่อมต่อสำเร็จ · รอรับ ${result.waiting} · ผลต่าง ${result.review}" to SuccessGreen
        is ConnectionTestResult.Failure -> result.message to
            MaterialTheme.colorScheme.error
        ConnectionTestResult.ReachableNeedsLogin ->
            "เชื่อมต่อสำเร็จ · บันทึกแล้วล็อกอินด้วยบัญชีพนักงาน" to SuccessGreen
    }
    // The background is applied before the padding, so the rounded colored box includes the 12dp
    // inset around the white text.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(color, RoundedCornerShape(8.dp))
            .padding(12.dp),
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * Scanner section: a SegmentedButton for the scanner mode and — hidden in
 * keyboard mode — the editable broadcast action/extra fields plus the preset
 * picker that fills them. Presets are a convenience fill; the fields stay
 * editable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScannerSection(state: SettingsUiState, viewModel: SettingsViewModel) {
    Text("สแกนเนอร์", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)

    // Creates one button per ScannerMode entry, in declaration order. itemShape uses the index and
    // the entry count so that only the outer ends are rounded. With two modes, for example, index
    // 0 rounds its left side and index 1 its right.
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        ScannerMode.entries.forEachIndexed { index, mode ->
            SegmentedButton(
                selected = state.scannerMode == mode,
                onClick = { viewModel.onScannerModeChange(mode) },
                shape = SegmentedButtonDefaults.itemShape(index, ScannerMode.entries.size),
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                Text(mode.label)
            }
        }
    }

    // This early return hides the preset picker and broadcast fields in keyboard mode. Because
    // presetMenuExpanded is remembered after this return, its value is dropped when switching to
    // keyboard mode and starts false again when switching back.
    if (state.scannerMode == ScannerMode.KEYBOARD) return

    var presetMenuExpanded by remember { mutableStateOf(false) }
    // The preset label is derived, not stored. A preset counts as selected only when both action
    // and extra match exactly, so hand-editing either field switches the label to the custom text.
    // If two presets share the same pair, the first in the list is shown.
    val matchedPreset = BroadcastPresets.firstOrNull {
        it.action == state.broadcastAction && it.extra == state.broadcastExtra
    }

    Box {
        OutlinedButton(
            onClick = { presetMenuExpanded = true },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) {
            Text("ยี่ห้อเครื่อง: ${matchedPreset?.label ?: "กำหนดเอง"} ▾")
        }
        DropdownMenu(
            expanded = presetMenuExpanded,
            onDismissRequest = { presetMenuExpanded = false },
        ) {
            // Selecting a preset passes it to the view model and closes the menu. The fields below
            // then show the action and extra the view model stores, and matchedPreset finds the
            // preset again from those values.
            BroadcastPresets.forEach { preset ->
                DropdownMenuItem(
                    text = { Text(preset.label) },
                    onClick = {
                        viewModel.onPresetSelected(preset)
                        presetMenuExpanded = false
                    },
                )
            }
        }
    }

    // The fields stay editable after a preset fill. Each keystroke goes to the view model, and the
    // next recomposition re-evaluates matchedPreset against the new text.
    OutlinedTextField(
        value = state.broadcastAction,
        onValueChange = viewModel::onBroadcastActionChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Broadcast action") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
        singleLine = true,
    )
    OutlinedTextField(
        value = state.broadcastExtra,
        onValueChange = viewModel::onBroadcastExtraChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Broadcast extra") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
        singleLine = true,
    )
}
