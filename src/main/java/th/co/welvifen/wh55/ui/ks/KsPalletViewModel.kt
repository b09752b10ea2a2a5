package th.co.welvifen.wh55.ui.ks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
import th.co.welvifen.wh55.alert.Alerts
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.Pallet
import th.co.welvifen.wh55.data.api.PalletApi
import th.co.welvifen.wh55.data.api.PalletItem
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.api.vehicleLabel
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanClassifier
import th.co.welvifen.wh55.scan.ScanEvent
import th.co.welvifen.wh55.scan.ScanKind
import th.co.welvifen.wh55.scan.ScanSource
import th.co.welvifen.wh55.ui.document.Banner
import th.co.welvifen.wh55.ui.document.BannerTone

/** Text at least this long that lands in the qty or plate box is taken as a scan. */
private const val STRAY_SCAN_LENGTH = 6

/**
 * Pallet loading for a trip or an RR document: product scans are counted as pending at
 * once and sent one at a time; the trip's vehicle, status and cancellation live here too.
 */
class KsPalletViewModel(
    private val documentId: Int,
    private val settings: SettingsRepository,
    private val api: PalletApi,
    private val scans: Flow<ScanEvent>,
    private val alerts: Alerts,
) : ViewModel() {

    internal val _state = MutableStateFlow(KsPalletUiState())
    val state: StateFlow<KsPalletUiState> = _state.asStateFlow()

    /**
     * Events are buffered, so a Print or Dispatched event sent while the screen is not collecting
     * waits in the buffer.
     */
    private val _events = Channel<KsPalletEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    private var scanJob: Job? = null

    // Scans are counted as pending at once; sending stays a serial FIFO, and the
    // count only drops once each scan has been answered.
    private val queue = Channel<Pair<String, Int>>(Channel.UNLIMITED)
    private var plateJob: Job? = null
    private var savedPlate = ""

    /** Scanner input is only collected while the screen is started. */
    fun onStart() {
        // Calling onStart again while collection is running does not start a second collector.
        if (scanJob?.isActive == true) return
        scanJob = viewModelScope.launch { scans.collect(::onScan) }
    }

    fun onStop() {
        scanJob?.cancel()
        scanJob = null
    }

    init {
        viewModelScope.launch { load() }
        viewModelScope.launch {
            // A single coroutine drains the queue, so scans reach the server one at a time in the
            // order they were taken. The open pallet is read from state again for each scan, after
            // the previous scan has been answered.
            for ((code, qty) in queue) send(code, qty)
        }
    }

    private fun onScan(scan: ScanEvent) {
        if (!_state.value.editable) {
            fail(if (_state.value.isRr) "RR นี้ปิดแล้ว ยิงพาเลสเพิ่มไม่ได้" else "เที่ยวนี้ยืนยันแล้ว ยิงพาเลสเพิ่มไม่ได้")
            return
        }
        // Once the truck holds its maximum of sealed pallets, a scan may not open another one.
        val st = _state.value
        // Scans are only refused when the maximum is reached and no pallet is open. Scans into an
        // open pallet still go through.
        if (st.truckFull && st.building == null) {
            fail("ครบ ${st.maxPallets} พาเลสแล้ว · ${vehicleLabel(st.trip?.vehicleType)}ใส่ได้ไม่เกิน ${st.maxPallets} พาเลส กดพร้อมส่ง")
            return
        }
        // Only product barcodes go onto a pallet.
        if (scan.kind != ScanKind.PRODUCT) {
            fail("\"${scan.value}\" เป็น${scan.kind.label} · ยิง Barcode สินค้า")
            return
        }
        enqueue(scan.value)
    }

    /** A newline in the typed text submits what came before it. */
    fun onScanTextChange(value: String) {
        if (value.contains('\n')) {
            // Anything after the first newline is dropped.
            _state.update { it.copy(scanText = value.substringBefore('\n')) }
            submitScanText()
        } else {
            _state.update { it.copy(scanText = value) }
        }
    }

    /** Classifies the typed code and hands it to the scan path. */
    fun submitScanText() {
        val code = _state.value.scanText.trim()
        _state.update { it.copy(scanText = "") }
        // The box is cleared even when the trimmed text is empty.
        if (code.isEmpty()) return
        onScan(ScanEvent(code, ScanClassifier.classify(code), ScanSource.KEYBOARD))
    }

    fun onQtyPerScanChange(value: String) {
        val prefix = _state.value.qtyPerScan
        // An empty value passes this check, so the box can be cleared while typing.
        if (value.all(Char::isDigit) && value.length <= 5) {
            _state.update { it.copy(qtyPerScan = value) }
            return
        }
        // Anything else typed into the qty box is taken as a code that landed there:
        // strip the current qty in front of it and treat a long enough rest as a scan.
        val code = (if (value.startsWith(prefix)) value.removePrefix(prefix) else value).trim()
        if (code.length >= STRAY_SCAN_LENGTH) {
            onScan(ScanEvent(code, ScanClassifier.classify(code), ScanSource.KEYBOARD))
        }
    }

    private fun enqueue(code: String) {
        // An empty, unparsable or zero qty falls back to 1. For example, "" → 1, "0" → 1, "12" →
        // 12.
        val qty = _state.value.qtyPerScan.toIntOrNull()?.coerceAtLeast(1) ?: 1
        // Count the scan at once and reset the qty box to 1 for the next one.
        _state.update {
            it.copy(
                qtyPerScan = "1",
                pending = it.pending + 1, scanSeq = it.scanSeq + 1,
            )
        }
        // The channel is unlimited, so trySend does not drop the scan while the channel is open.
        // Pending was already raised for it.
        queue.trySend(code to qty)
    }

    private suspend fun send(code: String, qty: Int) {
        val server = server()
        var building = _state.value.building

        if (building == null) {
            when (val r = api.openPallet(server, documentId)) {
                is ApiResult.Success -> { building = r.value; upsert(r.value) }
                is ApiResult.Failure -> {
                    // No pallet to scan into: this scan is dropped from the count.
                    _state.update { it.copy(pending = it.pending - 1) }
                    return fail(r.message)
                }
            }
        }

        val result = api.scan(server, building.id, code, qty)
        // Scan answered → drop it from the pending count.
        _state.update { it.copy(pending = it.pending - 1) }

        when (result) {
            is ApiResult.Success -> {
                upsert(result.value)
                // The product code matches without case and the barcode matches exactly. If
                // neither matches, the last item on the pallet is shown.
                val item = result.value.items.firstOrNull {
                    it.productCode.equals(code, ignoreCase = true) || it.barcode == code
                } ?: result.value.items.lastOrNull()
                _state.update { it.copy(lastProductId = item?.productId) }
                ok(item?.let { "${it.productCode} · ${it.productName} → ${it.qty} ชิ้น" }
                    ?: "บันทึกแล้ว")
            }
            is ApiResult.Failure -> {
                // A timeout or network error may still have been written: re-read the trip.
                if (result.kind == FailureKind.TIMEOUT || result.kind == FailureKind.NETWORK) load()
                fail("$code · ${result.message}")
            }
        }
    }

    fun minus(item: PalletItem) = setQty(item.productId, item.qty - 1)
    fun plus(item: PalletItem) = setQty(item.productId, item.qty + 1)

    /** Open the numeric edit dialog for one product line. */
    fun askQty(item: PalletItem) {
        _state.update {
            it.copy(
                editQty = item, editQtyText = item.qty.toString(),
            )
        }
    }

    fun onEditQtyChange(value: String) {
        val digits = value.filter { it.isDigit() }.take(5)
        _state.update { it.copy(editQtyText = digits) }
    }

    fun dismissEditQty() { _state.update { it.copy(editQty = null, editQtyText = "") } }

    fun saveEditQty() {
        val item = _state.value.editQty ?: return
        // Empty text keeps the dialog open, because the method returns before it is dismissed.
        val qty = _state.value.editQtyText.toIntOrNull() ?: return
        dismissEditQty()
        // 0–99999 matches the five-digit limit of the edit box. An unchanged quantity makes no
        // call.
        if (qty != item.qty) setQty(item.productId, qty.coerceIn(0, 99999))
    }

    fun remove(item: PalletItem) = setQty(item.productId, 0)

    fun undoLast() {
        val last = _state.value.lastProductId ?: return
        // Undo only applies while the last scanned product is still on the open pallet. A quantity
        // of 1 goes to 0.
        val item = _state.value.building?.items?.find { it.productId == last } ?: return
        setQty(last, item.qty - 1)
    }

    private fun setQty(productId: Int, quantity: Int) {
        val pallet = _state.value.building ?: return
        // Don't change quantities while other calls or queued scans are still in flight:
        // their answers could land in any order and write back a stale quantity.
        if (_state.value.busy || _state.value.pending > 0) return
        work {
            when (val r = api.setQty(server(), pallet.id, productId, quantity.coerceAtLeast(0))) {
                is ApiResult.Success -> upsert(r.value)
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    fun seal() {
        val pallet = _state.value.building ?: return
        if (_state.value.busy || _state.value.pending > 0) return // see setQty guard
        // A pallet with no items is never sealed.
        if (pallet.items.isEmpty()) return
        work {
            when (val r = api.seal(server(), pallet.id)) {
                is ApiResult.Success -> {
                    val sealed = r.value.pallet
                    upsert(sealed)
                    _state.update { it.copy(lastProductId = null) }
                    ok(r.message ?: "ยืนยันพาเลส ${sealed.palletNo} แล้ว")
                    // The server decides whether the label is printed straight away or only shown
                    // in the popup.
                    if (r.value.print) print(sealed) else showLabel(sealed)
                }
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    fun closeRr() {
        if (_state.value.busy) return
        work {
            when (val r = api.closeRr(server(), documentId)) {
                is ApiResult.Success -> {
                    _state.update { it.copy(trip = r.value) }
                    ok(r.message ?: "ปิด RR แล้ว")
                }
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    /** Reload the trip and its pallets. */
    fun refresh() = viewModelScope.launch { load() }

    fun showLabel(pallet: Pallet) { _state.update { it.copy(justSealed = pallet) } }

    /** Close the label popup. */
    fun dismissMark() { _state.update { it.copy(justSealed = null) } }

    /** Ask the screen to print this pallet's label again. */
    fun reprint(pallet: Pallet) = viewModelScope.launch { print(pallet) }

    private suspend fun print(pallet: Pallet) {
        val server = server()
        // baseUrl is joined without a separator, so it is expected to end with a slash.
        val url = "${server.baseUrl}index.php?route=pallet-print&pallet_id=${pallet.id}&preview=1"
        _events.send(KsPalletEvent.Print(url, pallet.palletNo ?: "pallet-${pallet.id}"))
    }

    /** Ask before cancelling a pallet. */
    fun askCancel(pallet: Pallet) { _state.update { it.copy(confirmCancel = pallet) } }
    fun dismissCancel() { _state.update { it.copy(confirmCancel = null) } }

    /** Cancel the pallet confirmed in the dialog and drop it from the list. */
    fun confirmCancel() {
        val pallet = _state.value.confirmCancel ?: return
        // The dialog is closed before the call, so a repeated confirm returns at the null check.
        _state.update { it.copy(confirmCancel = null) }
        work {
            when (val r = api.cancel(server(), pallet.id)) {
                is ApiResult.Success -> {
                    // The cancelled pallet is removed locally without a reload.
                    _state.update { it.copy(pallets = it.pallets.filterNot { p -> p.id == pallet.id }, lastProductId = null) }
                    ok("ยกเลิก" + (pallet.palletNo?.let { "พาเลส $it" } ?: "พาเลสที่กำลังยิง") + "แล้ว")
                }
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    /**
     * Typing in the plate field. A run of at least six digits appended to the plate
     * is a product barcode that landed in this field and goes to the scan path instead.
     * Otherwise the plate is kept upper-cased and saved after a short pause.
     */
    fun onPlateChange(value: String) {
        val previous = _state.value.plate
        // Only text appended after the current plate counts. For example, with plate "AB1234",
        // typing "AB12348850001234567" sends "8850001234567" as a product scan and leaves the
        // plate unchanged.
        val arrived = if (value.startsWith(previous)) value.removePrefix(previous).trim() else ""
        if (arrived.length >= STRAY_SCAN_LENGTH && arrived.all(Char::isDigit)) {
            onScan(ScanEvent(arrived, ScanKind.PRODUCT, ScanSource.KEYBOARD))
            return
        }
        _state.update {
            // The plate is upper-cased with Locale.ROOT so the result does not depend on the
            // device language. It is capped at 30 characters, and any earlier save status is
            // cleared.
            it.copy(plate = value.uppercase(Locale.ROOT).take(30), plateStatus = "")
        }
        plateJob?.cancel()
        // Pause between keystrokes so a typed plate is saved once.
        plateJob = viewModelScope.launch {
            // Each keystroke cancels the previous job, so only the value left after 600 ms without
            // typing is saved.
            delay(600)
            savePlate()
        }
    }

    fun selectVehicleType(type: String) {
        val s = _state.value
        // An RR has no vehicle choice. Company is refused when the server listed no company
        // plates.
        if (!s.editable || s.isRr || type == s.vehicleType) return
        if (type == "company" && s.companyPlates.isEmpty()) return
        plateJob?.cancel()
        if (type == "hired") {
            // A company plate is not carried over as a hired plate.
            val plate = if (s.plate in s.companyPlates) "" else s.plate
            _state.update { it.copy(plate = plate, vehicleType = "hired") }
            viewModelScope.launch { saveVehicle("hired", plate) }
            return
        }
        _state.update { it.copy(vehicleType = "company") }
        // Switching to company saves only when the current plate is one of the company plates.
        // Otherwise the user must pick one first.
        if (s.plate in s.companyPlates) viewModelScope.launch { saveVehicle("company", s.plate) }
    }

    fun selectCompanyPlate(plate: String) {
        if (!_state.value.editable) return
        _state.update { it.copy(plate = plate, vehicleType = "company") }
        viewModelScope.launch { saveVehicle("company", plate) }
    }

    /** Saves a typed hired plate unless it is already the saved one. */
    private suspend fun savePlate() {
        val s = _state.value
        if (s.vehicleType != "hired" || !s.editable) return
        val plate = s.plate.trim()
        // No call is made when the plate equals the last saved one and the server already records
        // the trip as hired.
        if (plate == savedPlate && s.trip?.vehicleType == "hired") return
        saveVehicle("hired", plate)
    }

    private suspend fun saveVehicle(type: String, plate: String) {
        _state.update { it.copy(plateStatus = "กำลังบันทึก…") }
        when (val r = api.updateVehicle(server(), documentId, plate.trim(), type)) {
            is ApiResult.Success -> {
                // The saved plate follows what the server returned, not what was sent.
                savedPlate = r.value.vehiclePlate ?: ""
                _state.update { it.copy(trip = r.value, plateStatus = "บันทึกแล้ว") }
            }
            is ApiResult.Failure -> {
                _state.update { s -> s.copy(
                    plateStatus = "",
                    vehicleType = s.trip?.vehicleType ?: s.vehicleType,
                ) }
                fail(r.message)
            }
        }
    }

    /** Ready to ship; with fewer pallets than the truck holds, a reason is asked first. */
    fun ready() {
        val s = _state.value
        if (s.busy || s.pending > 0) return
        if (s.vehicleType == "company" && s.plate !in s.companyPlates)
            return fail("เลือกทะเบียนรถบริษัทก่อนพร้อมส่ง")
        // Fewer sealed pallets than the vehicle maximum needs a reason before the trip is set to
        // ready.
        if (s.sealed.size < s.maxPallets) {
            _state.update { it.copy(askShort = true, shortReasonText = "") }
        } else {
            changeStatus("ready")
        }
    }

    fun onShortReasonChange(value: String) {
        _state.update { it.copy(shortReasonText = value.take(255)) }
    }

    fun dismissShort() { _state.update { it.copy(askShort = false) } }

    fun confirmShort() {
        val reason = _state.value.shortReasonText.trim()
        // An empty reason leaves the dialog open.
        if (reason.isEmpty()) return
        _state.update { it.copy(askShort = false) }
        changeStatus("ready", reason)
    }

    /** Mark the trip in transit. */
    fun dispatch() = changeStatus("in_transit")

    /** Ask before cancelling the whole trip or RR. */
    fun askCancelTrip() {
        if (_state.value.canCancelTrip) _state.update { it.copy(confirmCancelTrip = true) }
    }

    fun dismissCancelTrip() { _state.update { it.copy(confirmCancelTrip = false) } }

    fun confirmCancelTrip() {
        // The dialog closes even when the guards below stop the cancel.
        _state.update { it.copy(confirmCancelTrip = false) }
        if (_state.value.busy || _state.value.pending > 0 || !_state.value.canCancelTrip) return
        val rr = _state.value.isRr
        work {
            // A pending plate save must not run after the cancel.
            plateJob?.cancel()
            val server = server()
            val result = if (rr) {
                api.cancelRr(server, documentId)
            } else {
                api.setTripStatus(server, documentId, "cancelled")
            }
            when (result) {
                is ApiResult.Success -> {
                    _state.update {
                        it.copy(
                            trip = result.value,
                            pallets = emptyList(),
                            lastProductId = null,
                        )
                    }
                    ok(result.message ?: if (rr) "ยกเลิก RR แล้ว" else "ยกเลิกเที่ยวแล้ว")
                }
                is ApiResult.Failure -> fail(result.message)
            }
        }
    }

    private fun changeStatus(status: String, shortReason: String? = null) {
        if (_state.value.busy || _state.value.pending > 0) return
        work {
            // Save a typed hired plate before the status changes.
            plateJob?.cancel()
            // savePlate reports no result, so the status change goes ahead even if saving the
            // plate failed.
            savePlate()
            when (val r = api.setTripStatus(server(), documentId, status, shortReason)) {
                is ApiResult.Success -> {
                    _state.update { it.copy(trip = r.value) }
                    ok(r.message ?: "บันทึกแล้ว")
                    if (status == "in_transit") _events.send(KsPalletEvent.Dispatched(r.value.documentNo))
                }
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    fun retryLoad() = viewModelScope.launch { load() }

    fun dismissBanner() { _state.update { it.copy(banner = null) } }

    private suspend fun load() {
        when (val r = api.tripPallets(server(), documentId)) {
            is ApiResult.Success -> {
                savedPlate = r.value.trip.vehiclePlate ?: ""
                val companyPlates = r.value.companyPlates
                _state.update {
                    // The first load takes plate and vehicle type from the server; later
                    // loads keep what is on screen.
                    val first = it.trip == null
                    it.copy(
                        loading = false,
                        loadError = null,
                        trip = r.value.trip,
                        pallets = r.value.pallets,
                        plate = if (first) savedPlate else it.plate,
                        vehicleType = if (!first) it.vehicleType else (r.value.trip.vehicleType
                            ?: if (savedPlate.isNotEmpty() && savedPlate in companyPlates) "company" else "hired"),
                        companyPlates = companyPlates,
                    )
                }
            }
            is ApiResult.Failure -> _state.update { it.copy(loading = false, loadError = r.message) }
        }
    }

    /** Replace the pallet in the list, or put it first if it is new. */
    private fun upsert(pallet: Pallet) {
        _state.update { s ->
            val pallets = if (s.pallets.any { it.id == pallet.id }) {
                s.pallets.map { if (it.id == pallet.id) pallet else it }
            } else {
                // A pallet not yet in the list is put first.
                listOf(pallet) + s.pallets
            }
            s.copy(pallets = pallets)
        }
    }

    private fun work(block: suspend () -> Unit) {
        // Busy is set before the coroutine starts, so a second tap in the same frame already sees
        // it. The finally block clears it even when the block throws or is cancelled.
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private fun ok(text: String) {
        _state.update { it.copy(banner = Banner(text, BannerTone.SUCCESS)) }
        viewModelScope.launch {
            // Settings are read on each alert, so a change to the sound setting applies from the
            // next scan.
            if (settings.settings.first().soundEnabled) alerts.scanOk()
        }
    }

    private fun fail(text: String) {
        _state.update { it.copy(banner = Banner(text, BannerTone.ERROR)) }
        viewModelScope.launch {
            if (settings.settings.first().soundEnabled) alerts.scanError()
        }
    }

    private suspend fun server(): ServerConfig = settings.settings.first().server

    companion object {
        // documentId comes from the screen; everything else from the app container.
        fun factory(documentId: Int): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val container = (get(APPLICATION_KEY) as Wh55App).container
                KsPalletViewModel(
                    documentId = documentId,
                    settings = container.settings,
                    api = container.palletApi,
                    scans = container.scanBus.scans,
                    alerts = container.alerts,
                )
            }
        }
    }
}
