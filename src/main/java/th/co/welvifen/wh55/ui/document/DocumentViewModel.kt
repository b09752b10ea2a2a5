package th.co.welvifen.wh55.ui.document

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.data.api.Allocation
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.CountMode
import th.co.welvifen.wh55.data.api.Document
import th.co.welvifen.wh55.data.api.DocumentLine
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.LocationOption
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.Wh55Api
import th.co.welvifen.wh55.data.api.isOverrideRequired
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanClassifier
import th.co.welvifen.wh55.scan.ScanEvent
import th.co.welvifen.wh55.scan.ScanKind
import th.co.welvifen.wh55.scan.ScanSource

/**
 * Digit limits for PIN and quantity entry; six digits caps quantity at 999999.
 */
const val MAX_PIN_DIGITS = 8
const val MAX_QTY_DIGITS = 6

/**
 * Receiving workspace for one document: counting its lines, then allocating
 * them to locations.
 *
 * Failed writes end in [reload], which rebuilds the screen from what the
 * server has.
 */
class DocumentViewModel(
    documentNo: String,
    private val settings: SettingsRepository,
    private val api: Wh55Api,
    scans: Flow<ScanEvent>,
) : ViewModel() {

    /**
     * document stays null until the first reload succeeds, and every action returns early until
     * then.
     */
    internal val _state = MutableStateFlow(DocumentUiState(documentNo = documentNo))
    val state: StateFlow<DocumentUiState> = _state.asStateFlow()

    private val scans = scans
    private var scanJob: Job? = null

    init {
        viewModelScope.launch { reload() }
    }

    /**
     * Collect scans while the screen is in the foreground; [onStop] cancels
     * the collection.
     */
    fun onStart() {
        // Repeated onStart calls must not start a second collector. Otherwise each scan would be
        // handled twice.
        if (scanJob?.isActive == true) return

        scanJob = viewModelScope.launch {
            scans.collect { scan -> onScan(scan) }
        }
    }

    fun onStop() {
        scanJob?.cancel()
        // The job is nulled so the next onStart always launches a fresh collector.
        scanJob = null
    }

    /** Load the document again after a failed load. */
    fun retryLoad() {
        // busy is set here and cleared only by reload or loadFailed, so repeated retries cannot
        // overlap.
        if (_state.value.busy) return

        _state.update { it.copy(busy = true, loadError = null) }
        viewModelScope.launch { reload() }
    }

    // ---------------------------------------------------------------- scans

    /**
     * Everything the reader can send lands here.
     *
     * Document numbers are refused; otherwise the document's stage decides
     * whether the code is read as a product or as a location.
     *
     * Foreground-only (see [onStart]).
     */
    internal fun onScan(scan: ScanEvent): Unit {
        // Scans that arrive before the document has loaded are dropped without a banner.
        val document = _state.value.document ?: return

        // A scan during a pending write is refused, not queued, so the cashier has to scan again.
        if (_state.value.busy) {
            showBanner("กำลังส่งข้อมูล รอสักครู่แล้วสแกนใหม่", BannerTone.ERROR)
            return
        }

        if (scan.kind == ScanKind.DOCUMENT) {
            showBanner(
                "\"${scan.value}\" เป็นเลขเอกสาร · กลับหน้าคิวเพื่อเปิดเอกสารอื่น",
                BannerTone.ERROR,
            )
            return
        }

        // The stage is derived from the loaded document itself.
        when (documentStage(document)) {
            DocumentStage.NOT_STARTED -> {
                showBanner("กดเริ่มตรวจรับก่อน แล้วจึงสแกนสินค้า", BannerTone.ERROR)
            }

            DocumentStage.COUNTING -> when (scan.kind) {
                ScanKind.LOCATION -> showBanner(
                    "\"${scan.value}\" เป็น Location · ขั้นนี้ให้สแกน Barcode สินค้า",
                    BannerTone.ERROR,
                )
                else -> search(scan.value)
            }

            DocumentStage.ALLOCATING -> when (scan.kind) {
                ScanKind.LOCATION -> scanLocation(scan.value)
                else -> selectProductForAllocation(scan.value)
            }

            else -> Unit
        }
    }

    fun onScanTextChange(value: String): Unit {
        _state.update { it.copy(scanText = value) }
    }

    /** Enter in the scan field. */
    fun submitScanText(): Unit {
        val value = _state.value.scanText.trim()
        if (value.isEmpty()) return

        // While allocating, the typed text is classified the way a scan would be.
        if (_state.value.stage == DocumentStage.ALLOCATING) {
            // The field is cleared before the scan is handled, so it ends up empty even if the
            // scan is refused.
            _state.update { it.copy(scanText = "") }
            onScan(
                ScanEvent(
                    value = value,
                    kind = ScanClassifier.classify(value),
                    source = ScanSource.KEYBOARD,
                ),
            )
            return
        }

        // Outside allocating, typed text goes to the line search unclassified. search ignores it
        // while busy or before a document loads, and then the field keeps the text.
        search(value)
    }

    // ------------------------------------------------------------- counting

    /**
     * Find lines for a barcode or a code the cashier typed.
     *
     * One match opens the quantity panel straight away; several matches
     * become a candidate list the cashier picks from.
     */
    fun search(query: String): Unit {
        val text = query.trim()

        val document = _state.value.document ?: return
        // Blank queries are ignored, and nothing is sent while busy.
        if (text.isEmpty() || _state.value.busy) return

        _state.update {
            // Earlier results, the open panel and the banner are cleared before the request, so a
            // stale match cannot be saved.
            it.copy(busy = true, banner = null, scanText = "", candidates = emptyList(), panel = null)
        }

        viewModelScope.launch {
            val server = server()
            val result = api.findLine(server, document.id, text)

            // busy is cleared before the result is handled, on success and failure alike.
            _state.update { it.copy(busy = false) }

            when (result) {
                is ApiResult.Success -> when (result.value.size) {
                    0 -> showBanner(withQuery(text, result.message ?: "ไม่พบสินค้านี้ในเอกสาร"), BannerTone.ERROR)

                    // Exactly one match opens in ADD mode, so the typed quantity is added to the
                    // existing count.
                    1 -> openPanel(result.value.single(), CountMode.ADD)

                    else -> _state.update {
                        it.copy(candidates = result.value)
                    }
                }

                is ApiResult.Failure -> {
                    showBanner(withQuery(text, result.message), BannerTone.ERROR)
                }
            }
        }
    }

    /** A tap on a candidate row in the search results field. */
    fun pickCandidate(line: DocumentLine) {
        openPanel(line, CountMode.ADD)
    }

    /**
     * A tap on a counted row.
     *
     * While counting this opens the quantity panel in replace mode. While
     * allocating it opens the allocation draft for that same line.
     */
    fun editLine(line: DocumentLine): Unit {
        when (_state.value.stage) {
            DocumentStage.COUNTING -> openPanel(line, CountMode.REPLACE)
            DocumentStage.ALLOCATING -> openDraft(line, keepBanner = false)
            else -> Unit
        }
    }

    private fun openPanel(line: DocumentLine, mode: CountMode): Unit {
        _state.update {
            it.copy(
                panel = CountPanel(line = line, mode = mode),
                candidates = emptyList(),
            )
        }
    }

    fun closePanel(): Unit {
        _state.update { it.copy(panel = null, draft = null, candidates = emptyList()) }
    }

    // --------------------------------------------------------------- keypad

    fun keypadDigit(digit: Char): Unit {
        // Input is capped at six digits, the same limit onQtyTextChange uses to tell a quantity
        // from a code.
        updateInput { current -> if (current.length >= MAX_QTY_DIGITS) current else current + digit }
    }

    fun keypadBackspace(): Unit {
        updateInput { current -> current.dropLast(1) }
    }

    fun keypadClear(): Unit {
        updateInput { "" }
    }

    /**
     * The quantity field of the open panel or allocation draft.
     *
     * Up to six digits are a quantity. Anything else is treated as a code
     * typed into the field after what it already held.
     */
    fun onQtyTextChange(value: String) {
        // The panel wins over the draft, the same precedence updateInput uses. With neither one
        // open, the typed text is dropped.
        val current = _state.value.panel?.input ?: _state.value.draft?.input ?: return

        // The code is whatever follows the previous input.
        val code = if (value.startsWith(current)) {
            value.removePrefix(current)
        } else {
            value
        }.trim()

        // Six digits or fewer, the empty string included, count as a quantity, which matches the
        // keypad cap. Clearing the field therefore stores "".
        val isQuantity = value.all { it.isDigit() } && value.length <= MAX_QTY_DIGITS

        if (!isQuantity) {
            // Non-quantity text that adds nothing but whitespace is ignored, and the field keeps
            // its previous input.
            if (code.isEmpty()) return

            // An open count panel sends the code to the line search.
            if (_state.value.panel != null) {
                // search closes the panel and clears the field, so the code does not stay in the
                // quantity input.
                search(code)
                return
            }

            // Otherwise the code is handled like a scan.
            onScan(
                ScanEvent(
                    value = code,
                    kind = ScanClassifier.classify(code),
                    source = ScanSource.KEYBOARD,
                ),
            )

            return
        }

        updateInput { value }
    }

    private fun updateInput(transform: (String) -> String) {
        _state.update { state ->
            when {
                state.panel != null -> state.copy(
                    panel = state.panel.copy(input = transform(state.panel.input)),
                )

                state.draft != null -> state.copy(
                    draft = state.draft.copy(input = transform(state.draft.input)),
                )

                else -> state
            }
        }
    }

    /** The save button: the typed quantity, in the panel's mode. */
    fun saveInput(): Unit {
        val panel = _state.value.panel ?: return
        // An empty or non-numeric input saves nothing.
        val qty = panel.input.toIntOrNull() ?: return

        save(panel.line, qty, panel.mode)
    }

    /** Save a whole number of pallets for the panel's line. */
    fun savePallets(count: Int): Unit {
        val panel = _state.value.panel ?: return
        val unitsPerPallet = panel.line.unitsPerPallet ?: return

        // For example, 40 units per pallet and 3 pallets save 120, in the panel's mode. A line
        // without unitsPerPallet does nothing.
        save(panel.line, unitsPerPallet * count, panel.mode)
    }

    /** "= expected": posts the count the document already states. */
    fun saveExpected(): Unit {
        val panel = _state.value.panel ?: return
        val expected = panel.line.expectedQty
        if (expected <= 0) return

        // This always uses REPLACE, whatever mode the panel has, so the stated quantity overwrites
        // the count instead of adding to it.
        save(panel.line, expected, CountMode.REPLACE)
    }

    /** Save a count of zero for a line, without the quantity panel. */
    fun receiveZero(line: DocumentLine): Unit {
        save(line, qty = 0, mode = CountMode.REPLACE)
    }

    /**
     * Post a count for one line. On failure the message is shown and the
     * screen is rebuilt from the server.
     */
    private fun save(line: DocumentLine, qty: Int, mode: CountMode): Unit {
        val document = _state.value.document ?: return

        if (_state.value.busy) return

        _state.update { it.copy(busy = true, banner = null) }

        viewModelScope.launch {
            val server = server()

            when (val result = api.saveCount(server, document.id, line.id, qty, mode)) {
                is ApiResult.Success -> _state.update { state ->
                    val updated = state.document?.let { doc ->
                        val lines = doc.lines.map { row ->
                            if (row.id == result.value.id) result.value else row
                        }

                        doc.copy(receivedQty = lines.sumOf { it.receivedQty }, lines = lines)
                    }

                    state.copy(
                        document = updated,
                        panel = null,
                        busy = false,
                        banner = Banner(result.message ?: "บันทึกแล้ว", BannerTone.SUCCESS),
                    )
                }

                is ApiResult.Failure -> writeFailed(result)
            }
        }
    }

    // -------------------------------------------------- status transitions

    fun begin(): Unit = changeStatus { server, id -> api.beginReceiving(server, id) }

    /** Counting -> allocating, once every line is confirmed. */
    fun finishCount(): Unit {
        val document = _state.value.document ?: return
        if (!document.countProgress().allConfirmed) return

        changeStatus { server, id -> api.finishCount(server, id) }
    }

    // ----------------------------------------------------------- allocating

    /** Open the quantity step for one line, pre-filled with the default allocation quantity. */
    private fun openDraft(line: DocumentLine, keepBanner: Boolean = false): Unit {
        if (line.remaining <= 0) {
            showBanner("${line.productName} จัด Location ครบแล้ว", BannerTone.INFO)
            return
        }

        // Opening a draft replaces any draft already open, and a fresh suggestion prefetch starts
        // for the new line.
        val draft = AllocationDraft(line = line, input = defaultAllocationQty(line).toString())

        _state.update {
            it.copy(
                draft = draft,
                banner = if (keepBanner) it.banner else null,
            )
        }

        loadSuggestions(line)
    }

    /**
     * Prefetch the location suggestions for the line. Best-effort: a failed
     * prefetch leaves an empty list, and the draft stays usable through scan
     * and search.
     */
    private fun loadSuggestions(line: DocumentLine): Unit {
        val document = _state.value.document ?: return

        viewModelScope.launch {
            val server = server()

            // Any failure is treated the same as an empty suggestion list.
            val suggestions = (api.searchLocations(server, document.id, line.id, query = "") as? ApiResult.Success)
                ?.value
                ?: emptyList()

            _state.update { state ->
                val draft = state.draft

                // The answer is dropped if the draft was closed, or moved to another line, while
                // the request was in flight.
                if (draft?.line?.id != line.id) {
                    state
                } else {
                    var next = draft.copy(suggestions = suggestions)
                    val top = suggestions.firstOrNull()

                    // Pre-select the top suggestion only when no location is
                    // chosen yet and it is preselectable for the draft's zone.
                    if (draft.location == null && top != null && preselectable(top, next.zone)) {
                        next = next.copy(location = top)
                    }

                    state.copy(draft = next)
                }
            }
        }
    }

    fun useTopSuggestion(): Unit {
        val top = _state.value.draft?.topSuggestion ?: return
        pickLocation(top)
    }

    /**
     * A barcode while allocating.
     *
     * A code that matches a line opens that line. Anything else is treated as
     * a location scan while a draft is open.
     */
    private fun selectProductForAllocation(value: String): Unit {
        val document = _state.value.document ?: return

        val matches = document.lines.filter { line ->
            line.barcode.equals(value, ignoreCase = true) ||
                line.productCode.equals(value, ignoreCase = true)
        }

        // A matching line that still has remaining is preferred. Otherwise the first match is
        // opened, and openDraft reports that it is fully allocated.
        val line = matches.firstOrNull { it.remaining > 0 } ?: matches.firstOrNull()

        if (line != null) {
            openDraft(line)
            return
        }

        // A code that matches no line is tried as a location while a draft is open, because the
        // classifier did not mark it as LOCATION.
        if (_state.value.draft != null) {
            searchLocations(normalizeLocationQuery(value), pickExact = true)
            return
        }

        showBanner("$value · ไม่พบสินค้านี้ในเอกสาร", BannerTone.ERROR)
    }

    /** A scanned location label. */
    private fun scanLocation(value: String): Unit {
        if (_state.value.draft == null) {
            showBanner("สแกน Barcode สินค้าก่อน แล้วจึงสแกนป้าย Location", BannerTone.ERROR)
            return
        }

        searchLocations(normalizeLocationQuery(value), pickExact = true)
    }

    /** Open the location list, from the prefetched suggestions when there are any. */
    fun showSuggestions(): Unit {
        val cached = _state.value.draft?.suggestions

        // Cached suggestions are shown without a request. An empty cache falls through to a full
        // listing.
        if (!cached.isNullOrEmpty()) {
            _state.update { state ->
                state.copy(draft = state.draft?.copy(options = cached))
            }
            return
        }

        searchLocations(query = "", pickExact = false)
    }

    /**
     * Ask the server about a location, or list every location for the line.
     *
     * @param pickExact when a returned location matches the query exactly, it
     * is chosen and the allocation is posted right away.
     */
    private fun searchLocations(query: String, pickExact: Boolean): Unit {
        val document = _state.value.document ?: return
        val draft = _state.value.draft ?: return

        if (draft.searching || _state.value.busy) return

        // The searching flag blocks a second search until this one answers. It is set on the draft
        // read above.
        _state.update { it.copy(banner = null, draft = draft.copy(searching = true)) }

        viewModelScope.launch {
            val server = server()
            val result = api.searchLocations(server, document.id, draft.line.id, query)
            var picked = false

            _state.update { state ->
                val current = state.draft ?: return@update state

                when (result) {
                    is ApiResult.Success -> {
                        val exact = result.value.firstOrNull { it.locationCode.equals(query, ignoreCase = true) }

                        when {
                            // picked is set inside the update lambda, and saveAllocation runs only
                            // after the update has returned, so it reads the exact location that
                            // was just stored. It then posts with no PIN and no reason.
                            pickExact && exact != null -> {
                                picked = true
                                state.copy(
                                    draft = current.copy(location = exact, options = null, searching = false),
                                )
                            }

                            result.value.isEmpty() -> state.copy(
                                draft = current.copy(options = null, searching = false),
                                banner = Banner(
                                    if (query.isEmpty()) {
                                        "ไม่มี Location แนะนำ"
                                    } else {
                                        "$query · ไม่พบ Location นี้ในคลัง 55"
                                    },
                                    BannerTone.ERROR,
                                ),
                            )

                            else -> state.copy(
                                draft = current.copy(options = result.value, searching = false),
                            )
                        }
                    }

                    is ApiResult.Failure -> state.copy(
                        draft = current.copy(searching = false),
                        banner = Banner(
                            if (query.isEmpty()) result.message else withQuery(query, result.message),
                            BannerTone.ERROR,
                        ),
                    )
                }
            }

            if (picked) saveAllocation()
        }
    }

    /** A tap on a row of the candidate list. Nothing is saved by a tap alone. */
    fun pickLocation(option: LocationOption): Unit {
        _state.update { state ->
            state.copy(draft = state.draft?.copy(location = option, options = null))
        }
    }

    fun closeOptions(): Unit {
        _state.update { state ->
            state.copy(draft = state.draft?.copy(options = null))
        }
    }

    /** Drop the chosen location from the draft. */
    fun clearLocation(): Unit {
        _state.update { state -> state.copy(draft = state.draft?.copy(location = null)) }
    }

    /** Post the draft once it has a location and a quantity of at least one. */
    fun saveAllocation(): Unit {
        val draft = _state.value.draft ?: return
        val qty = draft.input.toIntOrNull() ?: return
        val location = draft.location ?: return

        // A zero quantity is never posted as an allocation.
        if (qty < 1) return

        sendAllocation(draft, location, qty, pin = null, reason = null)
    }

    // ---------------------------------------------- over-allocation override

    /** The override PIN: digits only, at most eight; cleared once it is sent. */
    fun onOverridePinChange(value: String) {
        updateOverride { it.copy(pin = value.filter(Char::isDigit).take(MAX_PIN_DIGITS), error = null) }
    }

    fun onOverrideReasonChange(value: String) {
        updateOverride { it.copy(reason = value.take(200), error = null) }
    }

    fun cancelOverride(): Unit {
        _state.update { state -> state.copy(draft = state.draft?.copy(override = null)) }
    }

    /** Resubmit the stated quantity with the cashier's override. */
    fun confirmOverride(): Unit {
        val draft = _state.value.draft ?: return
        val override = draft.override ?: return
        val location = draft.location ?: return
        val qty = draft.input.toIntOrNull() ?: return

        // At least four PIN digits and a non-blank reason are required before anything is sent.
        if (override.pin.length < 4 || override.reason.isBlank()) return

        val pin = override.pin
        // The PIN is cleared from state before the request, and only the local copy is sent.
        updateOverride { it.copy(pin = "") }

        sendAllocation(draft, location, qty, pin, override.reason.trim())
    }

    private fun updateOverride(transform: (OverridePrompt) -> OverridePrompt) {
        _state.update { state ->
            val draft = state.draft ?: return@update state
            val override = draft.override ?: return@update state

            state.copy(draft = draft.copy(override = transform(override)))
        }
    }

    private fun sendAllocation(
        draft: AllocationDraft,
        location: LocationOption,
        qty: Int,
        pin: String?,
        reason: String?,
    ): Unit {
        val document = _state.value.document ?: return
        if (_state.value.busy) return

        _state.update { it.copy(busy = true, banner = null) }

        viewModelScope.launch {
            val server = server()

            when (val result = api.saveAllocation(server, document.id, draft.line.id, location.id, qty, pin, reason)) {
                is ApiResult.Success -> {
                    // The draft is cleared before the reload so that continueAllocating, which
                    // opens nothing while a draft exists, can open the next step.
                    _state.update { it.copy(draft = null) }

                    // The reload brings the new pallet row and the true
                    // remaining from the server.
                    val banner = Banner(result.message ?: "จัดพาเลสแล้ว", BannerTone.SUCCESS)

                    // reload suspends until the detail fetch ends, so the completion check below
                    // sees the server's remaining. If the reload fails, the check runs on the
                    // document held before the save.
                    reload(banner = banner)

                    // Last pallet placed: finalize right away.
                    if (_state.value.document?.allocationComplete() == true) {
                        finalizeReceiving()
                    } else {
                        continueAllocating(draft.line.id)
                    }
                }

                is ApiResult.Failure -> {
                    // An override request keeps the draft and opens the PIN prompt on it. There is
                    // no reload, so the quantity and location stay as they were for the resubmit.
                    if (result.isOverrideRequired) {
                        // The server asks for an override: open the prompt on
                        // the current draft.
                        _state.update { state ->
                            state.copy(
                                busy = false,
                                draft = state.draft?.copy(override = OverridePrompt(result.message)),
                            )
                        }

                        return@launch
                    }

                    // Only a SERVER failure that answers a PIN keeps the prompt open. A timeout or
                    // network failure after a PIN goes through writeFailed, because it may have
                    // been applied.
                    if (pin != null && result.kind == FailureKind.SERVER) {
                        // The override was refused: stay on the prompt, clear
                        // the PIN and show why.
                        _state.update { state ->
                            state.copy(
                                busy = false,
                                draft = state.draft?.copy(
                                    override = state.draft.override?.copy(pin = "", error = result.message),
                                ),
                            )
                        }

                        return@launch
                    }

                    writeFailed(result)
                }
            }
        }
    }

    // ------------------------------------------------- continuous allocation

    /**
     * Auto-open the next pallet step after a save.
     *
     * Prefers the same line while it still has remaining; otherwise the single
     * remaining line. Opens nothing when several other lines remain or none
     * does.
     */
    private fun continueAllocating(lineId: Int): Unit {
        val document = _state.value.document ?: return
        // A draft that is already open is left alone. Nothing is opened once the stage is no
        // longer ALLOCATING.
        if (documentStage(document) != DocumentStage.ALLOCATING || _state.value.draft != null) return

        val remaining = document.lines.filter { it.remaining > 0 }

        // The same line comes first. singleOrNull gives null when zero or several lines remain,
        // and then nothing opens.
        val next = remaining.firstOrNull { it.id == lineId }
            ?: remaining.singleOrNull()
            ?: return

        openDraft(next, keepBanner = true)
    }

    // ------------------------------------- removing a wrong allocation

    /** Ask to remove an allocation that is not committed yet. */
    fun requestRemove(allocation: Allocation): Unit {
        // Only allocations without committedAt, and only during allocating, can be removed.
        if (_state.value.stage != DocumentStage.ALLOCATING || allocation.committedAt != null) return

        _state.update { it.copy(removing = allocation) }
    }

    fun cancelRemove(): Unit = _state.update { it.copy(removing = null) }

    /** Remove the allocation on the server, then rebuild the screen from it. */
    fun confirmRemove(): Unit {
        val document = _state.value.document ?: return
        val allocation = _state.value.removing ?: return
        if (_state.value.busy) return

        // removing is cleared up front, so the confirmation closes even if the request fails.
        _state.update { it.copy(busy = true, banner = null, removing = null) }

        viewModelScope.launch {
            val server = server()

            when (val result = api.removeAllocation(server, document.id, allocation.id)) {
                is ApiResult.Success -> {
                    reload(banner = Banner(result.message ?: "ลบพาเลสออกแล้ว", BannerTone.SUCCESS))
                }

                is ApiResult.Failure -> writeFailed(result)
            }
        }
    }

    /** Finalize the document once every line is allocated. */
    fun finalizeReceiving(): Unit {
        val document = _state.value.document ?: return

        if (documentStage(document) != DocumentStage.ALLOCATING || !document.allocationComplete()) return

        changeStatus { server, id -> api.finalize(server, id) }
    }

    // --------------------------------------------------------------- plumbing

    /** Post a status change for the current document; the screen stays pending until the server answers. */
    private fun changeStatus(
        call: suspend (ServerConfig, Int) -> ApiResult<Document>,
    ): Unit {
        val document = _state.value.document ?: return
        if (_state.value.busy) return

        _state.update { it.copy(busy = true, banner = null) }

        viewModelScope.launch {
            when (val result = call(server(), document.id)) {
                is ApiResult.Success -> _state.update {
                    it.copy(
                        document = result.value,
                        busy = false,
                        banner = Banner(result.message ?: "เริ่มตรวจรับแล้ว", BannerTone.SUCCESS),
                        draft = null,
                    )
                }

                is ApiResult.Failure -> writeFailed(result)
            }
        }
    }

    /**
     * Report a failed write and reload. A timeout or network failure may
     * still have landed, so the message says so.
     */
    internal suspend fun writeFailed(failure: ApiResult.Failure): Unit {
        // A timeout or network failure gives no answer, so the write may have landed. The message
        // warns the cashier to check the totals before trying again.
        val message = if (
            failure.kind == FailureKind.TIMEOUT || failure.kind == FailureKind.NETWORK
        ) {
            "${failure.message} · ไม่แน่ใจว่าบันทึกไปแล้วหรือยัง แอปโหลดยอดล่าสุดให้แล้ว ตรวจยอดก่อนทำซ้ำ"
        } else {
            failure.message
        }

        // All editors are closed before the reload, so stale input cannot be resubmitted against
        // the refreshed numbers.
        _state.update {
            it.copy(
                panel = null,
                draft = null,
                candidates = emptyList(),
                removing = null,
            )
        }
        reload(banner = Banner(message, BannerTone.ERROR))
    }

    /**
     * Rebuild the document from the server: open it first if it has not been
     * loaded yet, then fetch its detail.
     */
    internal suspend fun reload(banner: Banner? = null): Unit {
        // busy is raised here and lowered when the load ends, whether it succeeds or fails.
        _state.update { it.copy(busy = true) }

        val server = server()
        var document = _state.value.document

        // On the first load the document is opened by its number, which takes two calls. Later
        // reloads fetch only the detail.
        if (document == null) {
            when (val opened = api.receiveDocument(server, _state.value.documentNo)) {
                is ApiResult.Success -> document = opened.value
                is ApiResult.Failure -> {
                    loadFailed(opened.message, banner)
                    return
                }
            }
        }

        when (val refreshed = api.receiveDetail(server, document.id)) {
            is ApiResult.Success -> _state.update {
                it.copy(
                    document = refreshed.value,
                    busy = false,
                    loadError = null,
                    banner = banner ?: it.banner,
                )
            }

            is ApiResult.Failure -> loadFailed(refreshed.message, banner)
        }
    }

    private fun loadFailed(message: String, banner: Banner?) {
        _state.update {
            // Before any document has loaded, the error replaces the screen.
            if (it.document == null) {
                it.copy(busy = false, loadError = message, banner = banner)
            } else {
                // Keep the loaded document and report the failure in the banner.
                val prefix = if (banner != null) "${banner.text}\n" else ""

                it.copy(
                    busy = false,
                    banner = Banner(prefix + "โหลดเอกสารใหม่ไม่ได้: $message", BannerTone.ERROR),
                )
            }
        }
    }

    fun dismissBanner(): Unit = _state.update { it.copy(banner = null) }

    private fun showBanner(text: String, tone: BannerTone) {
        _state.update { it.copy(banner = Banner(text, tone)) }
    }

    /**
     * The settings are read on every request, so a changed server applies to the next call.
     */
    internal suspend fun server(): ServerConfig = settings.settings.first().server

    /** Prefixes the message with what was typed, unless it already names it. */
    private fun withQuery(query: String, message: String): String {
        // For example, query "A1" and message "A1 not found" stay as they are. Any other message
        // becomes "A1 · message".
        if (message.contains(query, ignoreCase = true)) return message

        return "$query · $message"
    }

    companion object {
        fun factory(documentNo: String): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    // The application instance is expected to be Wh55App. It supplies the shared
                    // settings, API and scan bus.
                    val container = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App).container

                    DocumentViewModel(
                        documentNo = documentNo,
                        settings = container.settings,
                        api = container.api,
                        scans = container.scanBus.scans,
                    )
                }
            }
        }
    }
}
