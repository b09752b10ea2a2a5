package th.co.welvifen.wh55.ui.queue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.alert.Alerts
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.PalletApi
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.Wh55Api
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanEvent
import th.co.welvifen.wh55.scan.ScanKind
import th.co.welvifen.wh55.scan.isPalletMark

/** How long the arrival banner stays visible. */
const val ARRIVAL_BANNER_MS = 5_000L

/** Polling interval for the queue screen. */
const val QUEUE_POLL_INTERVAL_MS = 10_000L

/**
 * Polls the receive queue (every 10s) while the screen is started and exposes the
 * current documents to the list. The `version` the server last returned is sent
 * back with the next poll; while the answer is not `changed`, the documents on
 * screen stay as they are.
 *
 * Document numbers that appear in a changed answer and were not in the previous
 * one are announced as an arrival. The first answer after startup, or after the
 * server changes, only seeds the known set.
 */
class QueueViewModel(
    private val settings: SettingsRepository,
    private val api: Wh55Api,
    private val scans: Flow<ScanEvent>,
    private val alerts: Alerts,
    private val clock: () -> Long = System::currentTimeMillis,
    /** null disables [startRr]. */
    private val palletApi: PalletApi? = null,
) : ViewModel() {

    private val _state = MutableStateFlow(QueueUiState(lastUpdated = clock()))
    val state: StateFlow<QueueUiState> = _state.asStateFlow()

    /** Creates an RR for [reference] and opens the builder for it. */
    fun startRr(reference: String) {
        val api = palletApi ?: return
        // startRr and openDocument share the opening flag, so only one request runs at a time.
        // Calls made while one is pending are dropped.
        if (_state.value.opening) return
        _state.update { it.copy(opening = true, hint = null) }
        viewModelScope.launch {
            val cfg = settings.settings.first().server
            when (val r = api.createRr(cfg, reference.trim(), "")) {
                is ApiResult.Success -> {
                    _state.update { it.copy(opening = false) }
                    _events.send(QueueEvent.OpenBuilder(r.value.id))
                }
                is ApiResult.Failure -> _state.update { it.copy(opening = false, hint = r.message) }
            }
        }
    }

    /**
     * Buffered so events sent while nothing collects are kept until the buffer fills.
     * receiveAsFlow delivers each event to one collector only.
     */
    private val _events = Channel<QueueEvent>(Channel.BUFFERED)
    val events: Flow<QueueEvent> = _events.receiveAsFlow()

    private var pollJob: Job? = null
    private var scanJob: Job? = null
    private var version: String? = null
    private var lastServer: ServerConfig? = null
    private var arrivalJob: Job? = null
    private var knownDocuments: Set<String>? = null // null until the first seed, so the queue on screen stays silent

    fun onStart() {
        // The scan collector starts only here, so a repeated onStart while polling never adds a
        // second collector.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                // Refreshes immediately, then every QUEUE_POLL_INTERVAL_MS. The loop ends when onStop
                // cancels the job.
                refresh()
                delay(QUEUE_POLL_INTERVAL_MS)
            }
        }
        scanJob = viewModelScope.launch {
            scans.collect { onScan(it) }
        }
    }

    fun onStop() {
        pollJob?.cancel()
        pollJob = null
        scanJob?.cancel()
        scanJob = null
    }

    private fun onScan(scan: ScanEvent) {
        // Only documents and pallet marks open anything; other scans just explain themselves.
        if (scan.kind != ScanKind.DOCUMENT && scan.kind != ScanKind.PALLET && !isPalletMark(scan.value)) {
            _state.update {
                // The rejected value is cleared from the field, and the hint names it instead.
                it.copy(
                    scanText = "",
                    hint = "\"${scan.value}\" เป็น ${scan.kind.label} · ยิง QR ใบแปะพาเลส หรือใบส่ง RL/RR",
                )
            }
            return
        }
        _state.update { it.copy(scanText = scan.value) }
        openDocument(scan.value)
    }

    private suspend fun refresh() {
        val appSettings = settings.settings.first()
        val cfg = appSettings.server
        // Compared on every poll, so switching the server in settings takes effect on the next
        // poll without restarting.
        if (cfg != lastServer) {
            // Different server → old version/documents must not be reused against it.
            lastServer = cfg
            version = null
            knownDocuments = null // the first poll against the new server only seeds
        }
        when (val r = api.receiveQueue(cfg, version)) {
            is ApiResult.Success -> {
                val q = r.value
                // Stored from every successful answer, changed or not, and sent back on the next
                // poll. A failure keeps the previous version.
                version = q.version
                _state.update {
                    it.copy(
                        busy = false,
                        documents = if (q.changed) q.documents else it.documents,
                        waiting = q.waiting,
                        review = q.review,
                        error = null,
                        lastUpdated = clock(),
                    )
                }
                if (q.changed) {
                    // Duplicate document numbers collapse here, so a repeated number is never
                    // counted twice.
                    val documentNos = q.documents.map { doc -> doc.documentNo }.toSet()
                    val known = knownDocuments
                    knownDocuments = documentNos
                    // Judge against the previous set: the first set after a reset only seeds.
                    val fresh = if (known == null) 0 else (documentNos - known).size
                    if (fresh > 0) {
                        showArrival("มีเอกสารเข้าคิวใหม่ $fresh ฉบับ")
                        if (appSettings.soundEnabled) alerts.documentArrived()
                    }
                }
            }
            is ApiResult.Failure -> // Keep the documents on screen; only the error changes.
                _state.update { it.copy(busy = false, error = r.message, lastUpdated = clock()) }
        }
    }

    private fun showArrival(message: String) {
        // Cancelling the old timer stops it from clearing a newer notice early, and each notice
        // gets the full ARRIVAL_BANNER_MS.
        arrivalJob?.cancel()
        _state.update { it.copy(arrival = message) }
        arrivalJob = viewModelScope.launch {
            delay(ARRIVAL_BANNER_MS)
            _state.update { it.copy(arrival = null) }
        }
    }

    fun onScanTextChange(value: String) =
        _state.update { it.copy(scanText = value, hint = null) }

    fun openScanned() = openDocument(_state.value.scanText)

    fun openDocument(query: String) {
        val documentNo = query.trim()
        // Blank input is ignored after trimming, so whitespace alone never reaches the server.
        if (documentNo.isEmpty() || _state.value.opening) return
        _state.update { it.copy(opening = true, hint = null) }
        viewModelScope.launch {
            val cfg = settings.settings.first().server
            when (val r = api.receiveDocument(cfg, documentNo)) {
                is ApiResult.Success -> {
                    _state.update { it.copy(opening = false, scanText = "") }
                    // Branch order matters: an RR that already has a scanned pallet goes to the
                    // pallet check, not the builder, because the scannedPalletId test comes first.
                    val event = when {
                        // Pallet trip that already has a pallet → check pallets
                        r.value.isPalletTrip && r.value.scannedPalletId != 0 ->
                            QueueEvent.OpenPallets(r.value.id, r.value.scannedPalletId)
                        // RR without a pallet yet → builder
                        r.value.isPalletTrip && r.value.documentType == "RR" ->
                            QueueEvent.OpenBuilder(r.value.id)
                        // Other pallet trips → pallets
                        r.value.isPalletTrip -> QueueEvent.OpenPallets(r.value.id, r.value.scannedPalletId)
                        // Everything else → document screen
                        else -> QueueEvent.OpenDocument(r.value.documentNo)
                    }
                    _events.send(event)
                }
                is ApiResult.Failure -> _state.update {
                    // A receive number that wasn't found must name what was asked for.
                    it.copy(opening = false, scanText = "", hint = withQuery(documentNo, r.message))
                }
            }
        }
    }

    /** Prefixes [message] with [query] unless the message already mentions it. */
    private fun withQuery(query: String, message: String): String =
        if (message.contains(query, ignoreCase = true)) message else "$query · $message"

    companion object {
        val Factory = viewModelFactory {
            initializer {
                val c = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App).container
                QueueViewModel(c.settings, c.api, c.scanBus.scans, c.alerts, palletApi = c.palletApi)
            }
        }
    }
}
