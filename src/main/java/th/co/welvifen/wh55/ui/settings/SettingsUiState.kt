package th.co.welvifen.wh55.ui.settings

import th.co.welvifen.wh55.data.settings.ScannerMode

/**
 * All settings-screen state in one holder.
 */
data class SettingsUiState(
    val loaded: Boolean = false,
    val serverUrl: String = "",
    val deviceToken: String = "",
    val scannerMode: ScannerMode = ScannerMode.AUTO,
    val broadcastAction: String = "",
    val broadcastExtra: String = "",
    val soundEnabled: Boolean = true,
    /** Validation message for [serverUrl]; null when there is none. */
    val urlError: String? = null,
    val testing: Boolean = false,
    val testResult: ConnectionTestResult? = null,
    val saving: Boolean = false,
)
