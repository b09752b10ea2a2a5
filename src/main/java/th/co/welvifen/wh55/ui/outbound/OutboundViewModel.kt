/*
 * Drives the outbound picking screen: user actions and scanner codes update one OutboundUiState
 * flow, and server calls go through OutboundApi using the server config read from settings on each
 * call. Every write runs through work(), which holds the busy flag for one coroutine; codes that
 * arrive meanwhile wait in a queue and are replayed in order afterwards. A code is either counted
 * locally against the open slot or sent to the server, whose reply opens a slot or gives product
 * advice. Outcomes surface as a single banner plus an optional sound, and onStart/onStop bound
 * scan collection to the screen being visible.
 */
package th.co.welvifen.wh55.ui.outbound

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
import th.co.welvifen.wh55.alert.Alerts
import th.co.welvifen.wh55.data.api.ApiResult
import th.co.welvifen.wh55.data.api.FailureKind
import th.co.welvifen.wh55.data.api.OutboundApi
import th.co.welvifen.wh55.data.api.OutboundDocument
import th.co.welvifen.wh55.data.api.OutboundScan
import th.co.welvifen.wh55.data.api.ServerConfig
import th.co.welvifen.wh55.data.settings.SettingsRepository
import th.co.welvifen.wh55.scan.ScanEvent
import th.co.welvifen.wh55.ui.document.Banner
import th.co.welvifen.wh55.ui.document.BannerTone

/**
 * Outbound picking. State lives in the VM; the server is the source of truth.
 * Modals are expressed in [OutboundUiState]; only one write is ever in flight
 * (busy latch), and scans arriving meanwhile are queued.
 */
class OutboundViewModel(
    private val settings: SettingsRepository,
    private val api: OutboundApi,
    private val scans: Flow<ScanEvent>,
    private val alerts: Alerts,
) : ViewModel() {

    /**
     * Holds the running scan collector; it is non-null only between onStart and onStop.
     */
    private var scanJob: Job? = null

    /**
     * Every mutation goes through update, so coroutines changing different fields merge their
     * changes instead of writing back a stale copy.
     */
    private val _state = MutableStateFlow(OutboundUiState())
    val state: StateFlow<OutboundUiState> = _state.asStateFlow()

    init {
        // The overview loads once at creation; loadOverview clears loading on both success and
        // failure.
        viewModelScope.launch { loadOverview() }
    }

    /**
     * FIFO of codes that arrived while a write was in flight; work() drains it once busy clears.
     */
    private val waiting = ArrayDeque<String>()

    /** Start collecting scans while the outbound screen is visible. */
    fun onStart() {
        // Keeps a second onStart from starting a second collector, which would process every scan
        // twice.
        if (scanJob?.isActive == true) return
        scanJob = viewModelScope.launch {
            // Scanned values take the same path as typed codes, so queuing and the local fast path
            // apply to both.
            scans.collect { onScan(it.value) }
        }
    }

    fun onStop() {
        // Codes already queued stay in waiting and are still replayed after the current write.
        scanJob?.cancel()
        scanJob = null
    }

    /**
     * Same 100-character cap that onScan applies when it pre-fills the reference.
     */
    fun onStartRef(value: String) = _state.update { it.copy(startRef = value.take(100)) }

    fun onStartRecipient(value: String) = _state.update { it.copy(startRecipient = value.take(150)) }

    /** Start a new document, then open it. */
    fun start() {
        // The fields are captured before the request, so edits made while it runs are not sent.
        val s = _state.value
        work {
            val r = api.start(server(), s.startRef.trim(), s.startRecipient.trim())
            when (r) {
                is ApiResult.Success -> {
                    // The fields are cleared only on success, so a failed start keeps the input
                    // for a retry.
                    _state.update { it.copy(startRef = "", startRecipient = "") }
                    open(r.value)
                    ok(r.message ?: "เปิดใบเบิก ${r.value.documentNo} แล้ว")
                }
                is ApiResult.Failure -> failWrite(r)
            }
        }
    }

    fun openDocument(id: Int) {
        work {
            // A failed read uses plain fail, not failWrite, because nothing was written and there
            // is nothing to re-check.
            when (val r = api.get(server(), id)) {
                is ApiResult.Success -> open(r.value)
                is ApiResult.Failure -> fail(r.message)
            }
        }
    }

    /** กลับหน้าหลัก — overview เป็น source of truth. */
    fun backToHome() {
        // Clears everything tied to the open document; the overview reload runs outside work(), so
        // it is not blocked by the busy flag.
        _state.update { it.copy(document = null, advice = null, slot = null, counts = emptyMap(), closing = false) }
        viewModelScope.launch { loadOverview() }
    }

    /**
     * Does not set loading, so the current overview or error stays visible until the response
     * replaces it.
     */
    fun retryLoad() = viewModelScope.launch { loadOverview() }

    /** รหัสจากสแกนเนอร์หรือที่พิมพ์เข้า. */
    internal fun onScan(code: String) {
        // A code arriving during a write is deferred, not dropped, and is later handled against
        // whatever state that write produced.
        if (_state.value.busy) {
            waiting.addLast(code)
            return
        }
        val s = _state.value
        val doc = s.document
        if (doc == null) {
            // No open document: a scan pre-fills the start reference field;
            // it never opens a document by itself.
            _state.update { it.copy(startRef = code.take(100)) }
            return
        }
        // A finished document rejects every scan without contacting the server.
        if (!doc.open) {
            fail("ใบเบิก ${doc.documentNo} จบแล้ว · กลับไปเริ่มใบใหม่")
            return
        }
        // Fast path: the open slot knows what it contains, so its own labels
        // scan locally without a round trip — unknown codes still go to the
        // server.
        val slot = s.slot
        // Whole-pallet slots skip local counting, so every code goes to the server.
        if (slot != null && !slot.wholePallet) {
            val item = slot.items.firstOrNull { it.matches(code) }
            if (item != null) {
                // Example: count 3, perScan 2, qty 4 gives 5, which exceeds 4, so the scan is
                // rejected and the count stays 3; with qty 5 it becomes 5.
                val newCount = (s.counts[item.productId] ?: 0) + s.perScan
                if (newCount > item.qty) {
                    fail("${slot.locationCode} มี ${item.productCode} แค่ ${item.qty} ชิ้น")
                } else {
                    _state.update { it.copy(counts = it.counts + (item.productId to newCount)) }
                    ok("${item.productCode} +${s.perScan} · รวม $newCount")
                }
                return
            }
        }
        // The server resolves codes not matched locally, and all codes when no partial slot is
        // open.
        work {
            val result = api.scan(server(), code)
            when (result) {
                is ApiResult.Failure -> fail(result.message)
                is ApiResult.Success -> when (val scan = result.value) {
                    is OutboundScan.Slot -> {
                        // Switching slots while the previous one has counts
                        // clears them and warns.
                        val hadCounts = _state.value.slot != null && _state.value.counted > 0
                        // hadCounts is read before this update because the update zeroes the
                        // counts it tests.
                        _state.update { it.copy(slot = scan.slot, counts = emptyMap()) }
                        if (hadCounts) {
                            fail("เปลี่ยนเป็นช่อง ${scan.slot.locationCode} · ยอดที่ยิงไว้ช่องก่อนถูกล้างแล้ว")
                        } else {
                            val message = if (scan.slot.wholePallet) {
                                "${scan.slot.pallet?.palletNo ?: scan.slot.locationCode} · ยกทั้งพาเลส ${scan.slot.totalQty} ชิ้น"
                            } else {
                                "${scan.slot.locationCode} · ยิงสินค้าที่หยิบ"
                            }
                            ok(message)
                        }
                    }
                    is OutboundScan.Product -> {
                        // A product scan with a slot open can only advise; it
                        // never changes the open slot or its counter.
                        val current = _state.value.slot
                        // Only a partial slot rejects the product; with no slot or a whole-pallet
                        // slot, the advice replaces the slot.
                        if (current != null && !current.wholePallet) {
                            fail(
                                "${current.locationCode} ไม่มีสินค้า ${scan.product.productCode} " +
                                "· ยิงป้ายช่องอื่นถ้าจะเปลี่ยนช่อง",
                            )
                        } else {
                            _state.update { it.copy(advice = scan, slot = null, counts = emptyMap()) }
                            // The first source the server lists is shown as the place to go; an
                            // empty list means no stock.
                            val best = scan.sources.firstOrNull()
                            if (best == null) {
                                fail("${scan.product.productCode} ไม่มีในคลัง 55")
                            } else {
                                ok("ไปหยิบที่ ${best.locationCode}")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps at most four digits, so "1a25" becomes "125".
     */
    fun onPerScan(value: String) =
        _state.update { it.copy(perScanText = value.filter(Char::isDigit).take(4)) }

    /** พิมพ์รหัสเข้าแทนสแกน. */
    fun onScanText(value: String) = _state.update { it.copy(scanText = value) }

    fun submitScanText() {
        val code = _state.value.scanText.trim()
        // The input is cleared even when blank, and a blank code never reaches onScan.
        _state.update { it.copy(scanText = "") }
        if (code.isNotEmpty()) onScan(code)
    }

    /**
     * The decrement floors at 0 and creates a 0 entry for an absent product; it does not check the
     * slot.
     */
    fun minus(productId: Int) =
        _state.update { it.copy(counts = it.counts + (productId to ((it.counts[productId] ?: 0) - 1).coerceAtLeast(0))) }

    /**
     * State is unchanged when no slot is open or the product is not in it; otherwise the count
     * becomes the slot's full quantity.
     */
    fun takeAll(productId: Int) = _state.update { st ->
        val item = st.slot?.items?.find { it.productId == productId } ?: return@update st
        st.copy(counts = st.counts + (productId to item.qty))
    }

    /** Manual count, clamped to the slot's quantity for that product. */
    fun onCount(productId: Int, value: String) = _state.update { st ->
        val item = st.slot?.items?.find { it.productId == productId } ?: return@update st
        // Example: "12a3" becomes 123, clamped to 50 when the slot holds 50; input with no digits
        // gives 0.
        st.copy(counts = st.counts + (productId to (value.filter(Char::isDigit).take(5).toIntOrNull() ?: 0)
            .coerceAtMost(item.qty)))
    }

    /** หยิบบางส่วน. */
    fun toPartial() = _state.update { it.copy(slot = it.slot?.copy(mode = "slot"), counts = emptyMap()) }

    /**
     * Discards the slot and its counts locally, with no server call.
     */
    fun closeSlot() = _state.update { it.copy(slot = null, counts = emptyMap()) }

    fun clearAdvice() = _state.update { it.copy(advice = null) }

    /** Confirm a pick from the open slot. */
    fun pick(whole: Boolean) {
        val s = _state.value
        val doc = s.document ?: return
        val slot = s.slot ?: return
        // A whole-slot pick may send empty counts; a partial pick needs at least one counted item.
        if (!whole && s.counted == 0) {
            fail("ยิงสินค้าที่หยิบก่อน")
            return
        }
        work {
            // The counts map is sent as-is, keyed by productId.
            val result = api.pick(server(), doc.id, slot.locationId, s.counts, whole)
            when (result) {
                is ApiResult.Success -> {
                    // The document returned by the server replaces the local one, and the slot is
                    // closed.
                    _state.update { it.copy(document = result.value.document, advice = null, slot = null, counts = emptyMap()) }
                    ok(result.message ?: "หยิบจาก ${slot.locationCode} แล้ว")
                }
                is ApiResult.Failure -> failWrite(result)
            }
        }
    }

    /**
     * Only complete() resets this on success; after a failed complete the flag stays set.
     */
    fun askClose() = _state.update { it.copy(closing = true) }

    fun cancelClose() = _state.update { it.copy(closing = false) }

    fun complete() {
        val doc = _state.value.document ?: return
        work {
            when (val r = api.complete(server(), doc.id)) {
                is ApiResult.Success -> {
                    // The returned document is kept on screen, so later scans take the
                    // finished-document branch in onScan.
                    _state.update { it.copy(document = r.value, advice = null, slot = null, counts = emptyMap(), closing = false) }
                    ok(r.message ?: "จบใบเบิก ${r.value.documentNo} แล้ว")
                }
                is ApiResult.Failure -> failWrite(r)
            }
        }
    }

    fun cancelDocument() {
        val doc = _state.value.document ?: return
        work {
            when (val r = api.cancel(server(), doc.id)) {
                is ApiResult.Success -> {
                    // backToHome starts the overview reload in its own coroutine while this write
                    // still holds busy.
                    backToHome()
                    ok(r.message ?: "ยกเลิกใบเบิกแล้ว")
                }
                is ApiResult.Failure -> failWrite(r)
            }
        }
    }

    fun dismissBanner() = _state.update { it.copy(banner = null) }

    private fun open(document: OutboundDocument) {
        _state.update {
            it.copy(document = document, advice = null, slot = null, counts = emptyMap(), closing = false)
        }
    }

    private suspend fun loadOverview() {
        // A failure keeps any earlier overview and records only the message.
        when (val r = api.overview(server())) {
            is ApiResult.Success -> _state.update { it.copy(loading = false, loadError = null, overview = r.value) }
            is ApiResult.Failure -> _state.update { it.copy(loading = false, loadError = r.message) }
        }
    }

    /** Write failed: if it is ambiguous (timeout/network) re-read the document so
     *  the screen reflects what the server may have done, then say exactly
     *  that. */
    private suspend fun failWrite(failure: ApiResult.Failure) {
        // Only timeout and network failures count as uncertain; any other failure is a definite
        // rejection and leaves the state untouched.
        val ambiguous = failure.kind == FailureKind.TIMEOUT || failure.kind == FailureKind.NETWORK
        fail(if (ambiguous) failure.message + " · ไม่แน่ใจว่าบันทึกแล้วหรือยัง แอปโหลดใบเบิกล่าสุดให้แล้ว" else failure.message)
        if (!ambiguous) return
        val document = _state.value.document
        // With no document open, as after a failed start, the overview is reloaded so a document
        // the server may have created appears there.
        if (document == null) {
            loadOverview()
            return
        }
        // If this re-read also fails, the state stays as it was, and the banner already shown
        // remains.
        val r = api.get(server(), document.id)
        if (r is ApiResult.Success) {
            // The open slot is dropped so it is scanned again against the reloaded document.
            _state.update { st -> st.copy(document = r.value, slot = null, counts = emptyMap()) }
        }
    }

    /**
     * A second write while busy is rejected with a banner instead of being queued, unlike scans.
     */
    private fun work(block: suspend () -> Unit) {
        if (_state.value.busy) {
            fail("กำลังส่งข้อมูล รอสักครู่แล้วลองใหม่")
            return
        }
        // busy is set before the launch, so a call made straight after already sees it.
        _state.update { it.copy(busy = true) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                // finally clears busy even when the block throws or the coroutine is cancelled.
                _state.update { it.copy(busy = false) }
            }
            // A replayed code may start a new write, which sets busy and ends this loop; that
            // write's own drain then handles the remaining codes in order.
            while (waiting.isNotEmpty() && !_state.value.busy) {
                onScan(waiting.removeFirst())
            }
        }
    }

    private fun ok(text: String) {
        // Each new banner replaces the previous one.
        _state.update { it.copy(banner = Banner(text, BannerTone.SUCCESS)) }
        viewModelScope.launch {
            // The sound setting is read when the banner is raised, so a toggle takes effect on the
            // next banner.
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
     * Settings are read on every call, so a changed server applies to the next request.
     */
    private suspend fun server(): ServerConfig = settings.settings.first().server

    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires the Application to be Wh55App; dependencies come from its
                // container.
                val container = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Wh55App).container
                OutboundViewModel(
                    settings = container.settings,
                    api = container.outboundApi,
                    scans = container.scanBus.scans,
                    alerts = container.alerts,
                )
            }
        }
    }
}
