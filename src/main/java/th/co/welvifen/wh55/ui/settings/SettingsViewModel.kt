/*
 * Backs a settings form for the server connection, device token, scanner mode, broadcast action
 * and extra, and sound. Stored settings are read once into a single state flow, each edit changes
 * only that in-memory state, and the repository is written only on save. A connection test checks
 * the URL, probes the queue endpoint and records the outcome, while any URL or token edit cancels
 * a running probe and clears its result. Test and save both need the URL check to pass first; a
 * failing check writes its message into the state instead.
 */
package th.co.welvifen.wh55.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.UrlCheck
import th.co.welvifen.wh55.data.api.Wh55Api
import th.co.welvifen.wh55.data.api.checkServerUrl
import th.co.welvifen.wh55.data.auth.isLoginRequired
import th.co.welvifen.wh55.data.settings.AppSettings
import th.co.welvifen.wh55.data.settings.BroadcastPreset
import th.co.welvifen.wh55.data.settings.ScannerMode
import th.co.welvifen.wh55.data.settings.SettingsRepository

class SettingsViewModel(
    private val repository: SettingsRepository,
    private val api: Wh55Api,
    private val allowCleartext: Boolean
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * A buffered channel keeps a Saved event sent while nothing is collecting until a collector
     * arrives, and receiveAsFlow hands each event to just one collector, so it is handled once
     * rather than replayed like state.
     */
    private val _events = Channel<SettingsEvent>(Channel.BUFFERED)
    val events: Flow<SettingsEvent> = _events.receiveAsFlow()

    /** The last persisted settings, so a save keeps the fields this screen doesn't edit. */
    private var stored: AppSettings? = null

    /** The in-flight connection test, cancelled when the connection fields change. */
    private var testJob: Job? = null

    init {
        // Hydrate the form once from storage; editing after this point is fully local until Save.
        viewModelScope.launch {
            // first() takes a single snapshot, so later changes to stored settings do not
            // overwrite what the user is typing.
            val current = repository.settings.first()
            stored = current
            _state.update {
                it.copy(
                    loaded = true,
                    serverUrl = current.serverUrl,
                    deviceToken = current.deviceToken,
                    scannerMode = current.scannerMode,
                    broadcastAction = current.broadcastAction,
                    broadcastExtra = current.broadcastExtra,
                    soundEnabled = current.soundEnabled
                )
            }
        }
    }

    fun onServerUrlChange(value: String) = editConnection {
        it.copy(serverUrl = value, urlError = null)
    }

    fun onDeviceTokenChange(value: String) = editConnection { it.copy(deviceToken = value) }

    fun onScannerModeChange(mode: ScannerMode) = _state.update { it.copy(scannerMode = mode) }

    fun onBroadcastActionChange(value: String) = _state.update { it.copy(broadcastAction = value) }

    fun onBroadcastExtraChange(value: String) = _state.update { it.copy(broadcastExtra = value) }

    fun onPresetSelected(preset: BroadcastPreset) = _state.update {
        it.copy(broadcastAction = preset.action, broadcastExtra = preset.extra)
    }

    fun onSoundEnabledChange(value: Boolean) = _state.update { it.copy(soundEnabled = value) }

    /**
     * Validate the URL locally, then probe the queue endpoint. The outcome is written to
     * [SettingsUiState.testResult].
     */
    fun testConnection() {
        val current = _state.value
        // A second tap while a probe is running is ignored, so only one test job runs at a time.
        if (current.testing) return

        val baseUrl = validUrlOrShowError() ?: return
        // trim then ifEmpty turns a blank or whitespace-only token into null, so the probe is
        // built with no token rather than an empty one.
        val config = ServerConfig(baseUrl, current.deviceToken.trim().ifEmpty { null })

        // The normalized URL is written back so the form shows exactly what was tested, and
        // clearing testResult hides the previous outcome while this probe runs.
        _state.update { it.copy(serverUrl = baseUrl, testing = true, testResult = null) }
        // The job is kept so editConnection can cancel it; a cancelled probe never reaches the
        // final update, and editConnection has already reset testing to false.
        testJob = viewModelScope.launch {
            val result = when (val probe = api.receiveQueue(config)) {
                is ApiResult.Success ->
                    ConnectionTestResult.Success(probe.value.waiting, probe.value.review)
                is ApiResult.Failure ->
                    if (probe.isLoginRequired()) {
                        // The server is reachable but requires a login.
                        ConnectionTestResult.ReachableNeedsLogin
                    } else {
                        ConnectionTestResult.Failure(probe.message)
                    }
            }
            _state.update { it.copy(testing = false, testResult = result) }
        }
    }

    fun save() {
        val current = _state.value
        // Until hydration finishes the form holds defaults, so saving is blocked until loaded, and
        // a save already in progress blocks another.
        if (!current.loaded || current.saving) return

        val baseUrl = validUrlOrShowError() ?: return
        val action = current.broadcastAction.trim()
        val extra = current.broadcastExtra.trim()

        _state.update {
            it.copy(
                serverUrl = baseUrl,
                broadcastAction = action,
                broadcastExtra = extra,
                saving = true
            )
        }

        viewModelScope.launch {
            // Copying from stored keeps the AppSettings fields this form does not edit; values
            // come from the snapshot taken when save was called, so edits made during the write
            // are not included.
            val updated = (stored ?: AppSettings(baseUrl)).copy(
                serverUrl = baseUrl,
                deviceToken = current.deviceToken.trim(),
                scannerMode = current.scannerMode,
                broadcastAction = action,
                broadcastExtra = extra,
                soundEnabled = current.soundEnabled,
                configured = true
            )
            repository.save(updated)
            // Updating stored means a later save in this session builds on what was just written.
            stored = updated
            _state.update { it.copy(saving = false) }
            _events.send(SettingsEvent.Saved)
        }
    }

    /** Any connection edit invalidates a previous probe result. */
    private fun editConnection(transform: (SettingsUiState) -> SettingsUiState) {
        // Cancelling stops a probe for the old URL or token from writing its result over the
        // edited form.
        testJob?.cancel()
        testJob = null
        _state.update { transform(it).copy(testing = false, testResult = null) }
    }

    /** Returns the normalized URL, or null after writing the error into state. */
    private fun validUrlOrShowError(): String? {
        // Reads serverUrl fresh from state; a Valid result carries the normalized base URL that
        // callers write back into the form.
        return when (val check = checkServerUrl(_state.value.serverUrl, allowCleartext)) {
            is UrlCheck.Valid -> check.baseUrl
            is UrlCheck.Invalid -> {
                _state.update { it.copy(urlError = check.message) }
                null
            }
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The Application is cast to Wh55App, and the repository, API and cleartext flag
                // all come from its container.
                val app = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App
                SettingsViewModel(
                    repository = app.container.settings,
                    api = app.container.api,
                    allowCleartext = app.container.allowCleartext
                )
            }
        }
    }
}
