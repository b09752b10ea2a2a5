/*
 * Runs the pallet-receive screen for one document, turning scans into actions. Scans arrive from
 * the shared flow, or as typed text, and go by kind to a label lookup, a mark or product match, or
 * placing the selected pallet at a Location. All screen state lives in one MutableStateFlow, and
 * one-shot navigation goes through a buffered channel. Server writes pass through `work`, so only
 * one runs at a time. A pallet moves from sealed to received through `receive`, and from received
 * to stored through `store`; `onStart` and `onStop` must bracket the screen's visible time so
 * scans are only handled then.
 */
package th.co.welvifen.wh55.ui.pallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import th.co.welvifen.wh55.Wh55App
import th.co.welvifen.wh55.alert.Alerts
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.FreeLocation
import th.co.welvifen.wh55.data.api.Pallet
import th.co.welvifen.wh55.data.api.PalletApi
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.ZonePosition
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanClassifier
import th.co.welvifen.wh55.scan.ScanEvent
import th.co.welvifen.wh55.scan.ScanKind
import th.co.welvifen.wh55.scan.ScanSource
import th.co.welvifen.wh55.ui.document.Banner
import th.co.welvifen.wh55.ui.document.BannerTone
import th.co.welvifen.wh55.ui.document.MAX_QTY_DIGITS

/**
 * ViewModel ของหน้ารับพาเลสของเอกสาร: สแกนใบแปะ/เลขบนพาเลส/สินค้าเพื่อเลือกพาเลส,
 * รับพาเลส (ครบ หรือนับใหม่พร้อมรหัสผ่าน) และวางพาเลสลง Location
 * พาเลสของเอกสารอื่นจะส่ง [PalletReceiveEvent.OpenTrip] ให้จอพาไปเอกสารนั้น
 */
class PalletReceiveViewModel(
    private val documentId: Int,
    initialPalletId: Int,
    internal val settings: SettingsRepository,
    private val api: PalletApi,
    private val scans: Flow<ScanEvent>,
    internal val alerts: Alerts,
) : ViewModel() {

    /**
     * A non-positive initialPalletId means nothing is preselected, and `load` then picks a pallet
     * itself.
     */
    internal val _state = MutableStateFlow(PalletReceiveUiState(
        selectedId = if (initialPalletId > 0) initialPalletId else null,
    ))
    val state: StateFlow<PalletReceiveUiState> = _state.asStateFlow()

    /**
     * Buffered, so `send` from a coroutine only suspends once the buffer is full; receiveAsFlow
     * hands each event to a single collector, so one navigation is never replayed.
     */
    private val _events = Channel<PalletReceiveEvent>(Channel.BUFFERED)
    val events: Flow<PalletReceiveEvent> = _events.receiveAsFlow()

    /**
     * Holds the scan collector so `onStart` can skip starting a second one and `onStop` can cancel
     * it.
     */
    private var scanJob: Job? = null
    private var searchJob: Job? = null

    init {
        viewModelScope.launch { load() }
    }

    // ---- วงจรจอ ----

    fun onStart() {
        // A repeated onStart while collecting would otherwise attach a second collector and handle
        // every scan twice.
        if (scanJob?.isActive == true) return
        scanJob = viewModelScope.launch { scans.collect { onScan(it) } }
    }

    fun onStop() {
        scanJob?.cancel()
        scanJob = null
    }

    // ---- สแกน ----

    internal fun onScan(scan: ScanEvent) {
        // Routes by scan kind. A Location scan only stores when the selected pallet's stage is
        // "received"; a sealed pallet gets a hint to press receive first, and no selection gets a
        // hint to scan the label.
        when (scan.kind) {
            ScanKind.PALLET -> openLabel(scan.value)
            // พาเลสที่รับแล้ว → ยิง Location เพื่อวาง
            ScanKind.LOCATION -> when (_state.value.selected?.let { _state.value.stageOf(it) }) {
                "received" -> store(locationId = null, locationCode = scan.value, confirmOther = false)
                "sealed" -> fail("กด \"ครบ\" ก่อน แล้วจึงยิงป้าย Location")
                else -> fail("${scan.value} · ยิง QR ใบแปะพาเลสก่อน")
            }
            ScanKind.PRODUCT -> identify(scan.value)
            else -> fail(
                "\"${scan.value}\" เป็น${scan.kind.label} · ยิงใบแปะ พิมพ์เลขบนพาเลส หรือยิงสินค้าบนพาเลส",
            )
        }
    }

    fun onScanText(value: String) = _state.update { it.copy(scanText = value) }

    fun submitScanText() {
        // Trims the text and clears the field before handling it, so a blank entry is dropped and
        // the field is empty even when the scan fails.
        val value = _state.value.scanText.trim()
        _state.update { it.copy(scanText = "") }
        if (value.isNotEmpty()) {
            // Typed text goes through the same classifier and `onScan` path as hardware scans,
            // tagged as keyboard input.
            onScan(ScanEvent(value, ScanClassifier.classify(value), ScanSource.KEYBOARD))
        }
    }

    /** ยิงเลขบนพาเลส/สินค้า: ตรงกับพาเลสที่โหลดแล้ว → เลือก; เจอพาเลสของเอกสารอื่น → พาไป
     *  เอกสารนั้น; ไม่ระบุพาเลสเดียว → แสดงพาเลสที่ตรงให้แตะเลือก */
    private fun identify(code: String) {
        // A loaded pallet matches when its mark equals the code ignoring case, or when the code is
        // numeric and equals its seqNo; for example "7" picks the pallet with seqNo 7 without a
        // server call.
        val local = _state.value.pallets.firstOrNull {
            it.mark.equals(code, ignoreCase = true) ||
                (code.toIntOrNull() != null && it.seqNo == code.toInt())
        }
        if (local != null) {
            select(local.id)
            ok("${local.mark ?: local.label} · ${local.items.size} SKU · ${local.totalQty} ชิ้น")
            return
        }
        // Runs under `work`, so a second scan while this request is in flight is rejected with the
        // busy banner.
        work {
            when (val result = api.identify(server(), documentId, code)) {
                is ApiResult.Success -> {
                    val pallet = result.value.pallet
                    when {
                        pallet == null -> {
                            // ไม่ระบุพาเลสเดียว → แสดงพาเลสที่มีสินค้านี้ให้แตะเลือก
                            result.value.candidates.forEach { upsert(it) }
                            // Clears the selection and its options so the candidate list is the
                            // only choice left; candidates were upserted first so tapping one can
                            // select it from the local list.
                            _state.update { it.copy(
                                selectedId = null, options = emptyList(), zone = null,
                                candidates = result.value.candidates,
                            ) }
                            ok("สินค้านี้อยู่ ${result.value.candidates.size} พาเลส · แตะพาเลสที่อยู่ตรงหน้า")
                        }
                        pallet.documentId == documentId -> { upsert(pallet); select(pallet.id)
                            ok("${pallet.mark ?: pallet.label} · ${pallet.items.size} SKU · ${pallet.totalQty} ชิ้น") }
                        else -> _events.send(PalletReceiveEvent.OpenTrip(pallet.documentId, pallet.id))
                    }
                }
                is ApiResult.Failure -> fail(result.message)
            }
        }
    }

    /** ล้างรายการพาเลสที่ตรงกับสินค้าที่ยิง */
    fun clearCandidates() = _state.update { it.copy(candidates = emptyList()) }

    private fun openLabel(label: String) {
        // Normalizes for the local match only, e.g. "pl12" becomes "PL-000012"; the server is sent
        // the raw label.
        val mark = normalizePallet(label)
        val local = _state.value.pallets.firstOrNull { it.palletNo == mark }
        if (local != null) {
            select(local.id)
            ok("${local.palletNo} · ${local.items.size} SKU · ${local.totalQty} ชิ้น")
            return
        }
        work {
            when (val result = api.findPallet(server(), label)) {
                is ApiResult.Success -> {
                    // พาเลสของเอกสารนี้ → เอาเข้ารายการแล้วเลือก
                    if (result.value.documentId == documentId) {
                        // Upsert comes before select so the selected id is found in the pallet
                        // list.
                        upsert(result.value)
                        select(result.value.id)
                    } else {
                        // พาเลสของเอกสารอื่น → พาไปเอกสารนั้น
                        _events.send(
                            PalletReceiveEvent.OpenTrip(result.value.documentId, result.value.id),
                        )
                    }
                }
                is ApiResult.Failure -> fail(result.message)
            }
        }
    }

    // ---- เลือกพาเลส / นับ / ครบ ----

    fun select(palletId: Int) {
        // Resets every per-pallet dialog and draft, so a count, password prompt or pending
        // confirmation from the previous pallet cannot be applied to the new one.
        _state.update { it.copy(
            selectedId = palletId, counting = null, passwordAsk = null,
            options = emptyList(), zone = null, candidates = emptyList(),
            confirmStore = null, passwordText = "",
        ) }
        // Refreshes the suggested Locations for the newly selected pallet.
        loadOptions()
    }

    /**
     * Sends no counts and no password, accepting the quantities already on the pallet.
     */
    fun receiveAll() = receive(counted = null, password = null)

    /** เริ่มนับ — ค่าเริ่มต้นเท่ายอดบนพาเลส */
    fun startCount() {
        val pallet = _state.value.selected ?: return
        // Counts are kept as strings keyed by productId so the fields can be edited freely; each
        // starts at the pallet's current qty.
        _state.update { it.copy(counting = pallet.items.associate { item -> item.productId to item.qty.toString() }) }
    }

    fun cancelCount() = _state.update { it.copy(counting = null, passwordAsk = null, passwordText = "") }

    fun onCountChange(productId: Int, value: String) =
        _state.update { it.copy(counting = it.counting?.plus(productId to value.filter(Char::isDigit).take(MAX_QTY_DIGITS))) }

    fun saveCount() {
        val rawCounted = _state.value.counting ?: return
        val pallet = _state.value.selected ?: return
        // Blank or unparsable entries count as 0.
        val counted = rawCounted.mapValues { it.value.toIntOrNull() ?: 0 }
        // A product missing from the count keeps its pallet qty. Example: qty 10 typed as "8"
        // yields a change of 10 to 8, which needs a password; if nothing differs, the count is
        // sent straight away without one.
        val changes = pallet.items.mapNotNull { item ->
            val after = counted[item.productId] ?: item.qty
            if (after != item.qty) CountChange(item.productCode, item.qty, after) else null
        }
        if (changes.isEmpty()) receive(counted, null)
        else _state.update { it.copy(passwordAsk = PasswordAsk(changes, counted), passwordText = "") }
    }

    fun onPasswordChange(value: String) =
        _state.update { it.copy(passwordText = value.take(72)) }

    fun dismissPassword() = _state.update { it.copy(passwordAsk = null, passwordText = "") }

    fun confirmPassword() {
        val ask = _state.value.passwordAsk ?: return
        val password = _state.value.passwordText
        // An empty password is ignored and the dialog stays open.
        if (password.isEmpty()) return
        // Clears the typed password before sending, so it is not left in state.
        _state.update { it.copy(passwordText = "") }
        receive(ask.counted, password)
    }

    private fun receive(counted: Map<Int, Int>?, password: String?) {
        val pallet = _state.value.selected ?: return
        // Receiving only applies to sealed pallets; any other status returns silently.
        if (pallet.status != "sealed") return
        work {
            when (val result = api.receive(server(), pallet.id, counted, password)) {
                is ApiResult.Success -> {
                    upsert(result.value.pallet)
                    _state.update { s -> s.copy(
                        counting = null,
                        options = result.value.locations,
                        zone = result.value.zone ?: s.zone,
                        passwordAsk = null,
                    ) }
                    ok(result.message ?: "รับพาเลส ${pallet.palletNo} แล้ว")
                }
                is ApiResult.Failure -> {
                    // เซิร์ฟขอรหัสผ่าน (requires_password) → เปิดกล่องรหัสผ่าน
                    val needsPassword = (result.body?.get("requires_password") as? JsonPrimitive)?.booleanOrNull == true
                    if (needsPassword && counted != null) {
                        // Reuses the changes already shown in the dialog; otherwise rebuilds them
                        // from the count, skipping products absent from it.
                        val changes = _state.value.passwordAsk?.changes
                            ?: pallet.items.mapNotNull { item ->
                                val after = counted[item.productId] ?: return@mapNotNull null
                                if (after != item.qty) CountChange(item.productCode, item.qty, after) else null
                            }
                        // The server's message is carried into the dialog.
                        _state.update { it.copy(passwordAsk = PasswordAsk(changes, counted, result.message), passwordText = "") }
                        viewModelScope.launch { receiveSoundCheck() }
                    } else {
                        // Any other failure closes the password dialog and goes through
                        // `failWrite`.
                        _state.update { it.copy(passwordAsk = null) }
                        failWrite(result)
                    }
                }
            }
        }
    }

    // ---- วาง / เลือก Location เก็บ ----

    /** วางพาเลสที่เลือกอยู่ลง Location ที่เลือก */
    fun storeAt(location: FreeLocation) = store(location.id, null, confirmOther = false)

    /** ยืนยันช่องที่เซิร์ฟขอให้ยืนยัน → ส่งซ้ำช่องเดิมพร้อม confirmOther */
    fun confirmOtherSlot() {
        // Needs a pending confirmation from an earlier needs_confirm reply; without one this does
        // nothing.
        val pending = _state.value.confirmStore ?: return
        // Clears the dialog first, then resends the same id or code with confirmOther set to true.
        _state.update { it.copy(confirmStore = null) }
        store(pending.locationId, pending.locationCode, confirmOther = true)
    }

    fun dismissOtherSlot() = _state.update { it.copy(confirmStore = null) }

    private fun store(locationId: Int?, locationCode: String?, confirmOther: Boolean) {
        val pallet = _state.value.selected ?: return
        // Storing requires the selected pallet to be at the "received" stage.
        if (_state.value.stageOf(pallet) != "received") return
        work {
            when (val result = api.store(server(), pallet.id, locationId, locationCode, confirmOther)) {
                is ApiResult.Success -> {
                    // Upsert runs first so the next-pallet search below judges the stored pallet
                    // by its new server state.
                    upsert(result.value.pallet)
                    _state.update { it.copy(
                        options = emptyList(), zone = null, picker = null, confirmStore = null,
                    ) }
                    ok(result.message ?: "วางพาเลสแล้ว")
                    // เลือกพาเลสถัดไปที่รับแล้วแต่ยังไม่วาง ให้สแกนต่อได้เลย
                    _state.value.pallets.firstOrNull { _state.value.stageOf(it) == "received" }
                        ?.let { select(it.id) }
                }
                is ApiResult.Failure -> {
                    // เซิร์ฟขอยืนยัน (needs_confirm) → เปิดกล่องยืนยันก่อนส่งซ้ำ
                    val needsConfirm =
                        (result.body?.get("needs_confirm") as? JsonPrimitive)?.booleanOrNull == true
                    // Keeps the location id and code in PendingStore so `confirmOtherSlot` can
                    // resend exactly the same target.
                    if (needsConfirm) {
                        _state.update {
                            it.copy(picker = null, confirmStore = PendingStore(locationId, locationCode, result.message))
                        }
                        viewModelScope.launch { storeSoundCheck() }
                    } else {
                        // A plain failure leaves the picker as it was.
                        failWrite(result)
                    }
                }
            }
        }
    }

    // ---- ตัวเลือก Location ----

    private fun loadOptions() {
        val pallet = _state.value.selected ?: return
        // Options are only fetched for sealed or received pallets.
        if (pallet.status != "sealed" && pallet.status != "received") return
        // Not run through `work`, so it neither blocks nor is blocked by a write in flight.
        viewModelScope.launch {
            // The result is applied only if the same pallet is still selected, so a slow reply
            // cannot show another pallet's Locations; failures are ignored.
            when (val result = api.locations(server(), pallet.id)) {
                is ApiResult.Success -> if (_state.value.selectedId == pallet.id)
                    _state.update { it.copy(options = result.value.options, zone = result.value.zone) }
                is ApiResult.Failure -> Unit // ไม่แสดง error
            }
        }
    }

    // ---- ตัวช่วยเลือก bin (เลือกโซน → เลือกตำแหน่ง) ----

    fun openPicker() {
        // Opens a fresh picker before the zone request so any earlier zone or search is discarded.
        _state.update { it.copy(picker = LocationPicker()) }
        viewModelScope.launch {
            when (val result = api.zones(server())) {
                is ApiResult.Success -> updatePicker {
                    it.copy(zones = result.value, loading = false)
                }
                is ApiResult.Failure -> updatePicker {
                    it.copy(loading = false, error = result.message)
                }
            }
        }
    }

    fun closePicker() = _state.update { it.copy(picker = null) }

    fun openZone(zone: String) {
        updatePicker {
            it.copy(
                zone = zone, positions = emptyList(), query = "", results = null,
                chosen = null, loading = true, error = null,
            )
        }
        viewModelScope.launch {
            // Sends 0 as the pallet id when nothing is selected.
            when (val result = api.zoneMap(server(), zone, _state.value.selectedId ?: 0)) {
                is ApiResult.Success -> updatePicker {
                    // Drops a late zone map if another zone was opened meanwhile; failures are
                    // shown whatever zone is open.
                    if (it.zone == zone)
                        it.copy(positions = result.value, loading = false)
                    else it
                }
                is ApiResult.Failure -> updatePicker {
                    it.copy(loading = false, error = result.message)
                }
            }
        }
    }

    /**
     * Back works in two levels: leave search results first, then leave the zone.
     */
    fun pickerBack() = updatePicker {
        if (it.results != null) it.copy(query = "", results = null, chosen = null)
        else it.copy(zone = null, positions = emptyList(), chosen = null)
    }

    /** ค้น Location ตามคำค้น — หน่วง 250 ms กันยิงถี่ */
    fun onPickerQuery(value: String) {
        // Uppercased and capped at 20 characters.
        val query = value.uppercase().take(20)
        updatePicker { it.copy(query = query, chosen = null) }
        // Cancels the previous search before the selection check, so an older request never lands
        // after this keystroke.
        searchJob?.cancel()
        val pallet = _state.value.selected ?: return
        if (query.isBlank()) {
            updatePicker { it.copy(results = null) }
            return
        }
        // Waits 250 ms before asking the server; a newer keystroke cancels this job during the
        // wait. The trimmed query and 40 are passed.
        searchJob = viewModelScope.launch {
            delay(250)
            when (val result = api.locations(
                server(), pallet.id, query.trim(), 40,
            )) {
                is ApiResult.Success -> updatePicker { p ->
                    if (p.query == query)
                        p.copy(results = result.value.options)
                    else p
                }
                is ApiResult.Failure -> updatePicker {
                    it.copy(error = result.message)
                }
            }
        }
    }

    /** แตะช่องว่าง → เลือกไว้ก่อน รอกดยืนยันด้วย [confirmPicked] */
    fun choose(position: ZonePosition) {
        // Occupied positions cannot be chosen.
        if (!position.free) return
        updatePicker {
            it.copy(chosen = FreeLocation(position.id, position.locationCode))
        }
    }

    /** แตะผลค้น → เลือกไว้ก่อน รอกดยืนยันเหมือนแตะแผนที่ */
    fun chooseResult(location: FreeLocation) = updatePicker { it.copy(chosen = location) }

    /** ยืนยัน → วางพาเลสลงช่องที่เลือกไว้ */
    fun confirmPicked() {
        val target = _state.value.picker?.chosen ?: return
        // Goes through `storeAt`, so the received-stage check and the busy guard still apply.
        storeAt(target)
    }

    private inline fun updatePicker(transform: (LocationPicker) -> LocationPicker) =
        _state.update { s -> s.copy(picker = s.picker?.let(transform)) }

    // ---- ทั่วไป ----

    fun retryLoad() = viewModelScope.launch { load() }

    fun dismissBanner() = _state.update { it.copy(banner = null) }

    private suspend fun load() {
        when (val result = api.tripPallets(server(), documentId)) {
            is ApiResult.Success -> {
                // Keeps only pallets in these four statuses; others never appear in the list.
                val pallets = result.value.pallets.filter {
                    it.status in setOf("sealed", "received", "stored", "emptied")
                }
                _state.update { s ->
                    val keep = s.selectedId?.takeIf { id -> pallets.any { it.id == id } }
                    s.copy(
                        loading = false,
                        loadError = null,
                        trip = result.value.trip,
                        pallets = pallets,
                        selectedId = keep ?: pallets.firstOrNull {
                            it.status == "received" || (result.value.trip.isRr && it.status == "sealed")
                        }?.id,
                    )
                }
                // Loads options for whatever ended up selected.
                loadOptions()
            }
            is ApiResult.Failure -> _state.update { it.copy(loading = false, loadError = result.message) }
        }
    }

    private suspend fun failWrite(failure: ApiResult.Failure) {
        // A timeout or network failure leaves it unknown whether the server applied the write.
        val stale = failure.kind == FailureKind.TIMEOUT || failure.kind == FailureKind.NETWORK
        fail(
            if (stale) "${failure.message} · ไม่แน่ใจว่าบันทึกแล้วหรือยัง แอปโหลดสถานะล่าสุดให้แล้ว"
            else failure.message,
        )
        // ไม่รู้ผลจริง → โหลดสถานะล่าสุดจากเซิร์ฟ
        if (stale) load()
    }

    /**
     * Replaces a pallet with the same id in place, keeping list order, or appends it when new.
     */
    private fun upsert(pallet: Pallet) = _state.update { s ->
        s.copy(pallets = if (s.pallets.any { it.id == pallet.id })
            s.pallets.map { if (it.id == pallet.id) pallet else it }
        else s.pallets + pallet)
    }

    private fun work(block: suspend () -> Unit) {
        // Only one write runs at a time; a second call while busy is refused with an error banner
        // instead of queued.
        if (_state.value.busy) {
            fail("กำลังส่งข้อมูล รอสักครู่แล้วลองใหม่")
            return
        }
        // Set before launching, so an immediate second tap already sees busy.
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                // In `finally`, so busy clears even when the block throws or is cancelled.
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private fun ok(text: String) {
        // The banner is set at once; the sound waits for the current settings.
        _state.update { it.copy(banner = Banner(text, BannerTone.SUCCESS)) }
        viewModelScope.launch {
            // Reads the settings once per call, so a change to soundEnabled applies to the next
            // banner.
            if (settings.settings.first().soundEnabled) alerts.scanOk()
        }
    }

    private fun fail(text: String) {
        _state.update { it.copy(banner = Banner(text, BannerTone.ERROR)) }
        viewModelScope.launch {
            if (settings.settings.first().soundEnabled) alerts.scanError()
        }
    }

    /**
     * Reads the latest settings on every request, so a changed server is used without rebuilding
     * the ViewModel.
     */
    private suspend fun server(): ServerConfig = settings.settings.first().server

    companion object {
        fun factory(documentId: Int, palletId: Int) = viewModelFactory {
            initializer {
                // The cast throws if the application is not Wh55App.
                val container = (this[APPLICATION_KEY] as Wh55App).container
                PalletReceiveViewModel(
                    documentId = documentId,
                    initialPalletId = palletId,
                    settings = container.settings,
                    api = container.palletApi,
                    scans = container.scanBus.scans,
                    alerts = container.alerts,
                )
            }
        }
    }
}

/** Turns a pallet code such as "pl12" into "PL-000012", or null if it isn't one. */
fun normalizePallet(value: String): String? {
    // Trims, allows an optional hyphen, and accepts 1 to 6 digits; seven digits or any other text
    // give null.
    val m = Regex("^PL-?(\\d{1,6})$", RegexOption.IGNORE_CASE).find(value.trim()) ?: return null
    // Left-pads to six digits; "PL-000012" comes back unchanged.
    return "PL-" + m.groupValues[1].padStart(6, '0')
}
