package th.co.welvifen.wh55.scan

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription

private const val PENDING_SCAN_MAX = 16

// Pending scans older than this are dropped instead of being replayed to a new subscriber.
const val PENDING_SCAN_MS = 3_000L

/**
 * The single scan seam. Every barcode source emits here tagged with its [ScanSource], so scanner
 * screens have a single input. Scans emitted while nobody is subscribed are held briefly and
 * replayed to the next subscriber.
 */
class ScanBus(private val clock: () -> Long = System::currentTimeMillis) {
    /**
     * tryEmit never suspends. Once 16 scans are buffered for a slow collector, tryEmit returns
     * false and the scan is lost. With no collector, the scan is discarded, hence the pending
     * queue.
     */
    private val _scans = MutableSharedFlow<ScanEvent>(extraBufferCapacity = 16)
    private val pending = ArrayDeque<Pending>()

    /** Replay a short startup gap for scans that arrive before a collector has attached. */
    val scans: SharedFlow<ScanEvent> = _scans.asSharedFlow().onSubscription {
        // Emits to this new collector only. The first subscriber drains the whole queue.
        takePending().forEach { emit(it) }
    }

    private val _diagnostics = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val diagnostics: SharedFlow<String> = _diagnostics.asSharedFlow()

    // Fires once per accepted scan.
    private val _ticks = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    val ticks: SharedFlow<Unit> = _ticks.asSharedFlow()

    fun emit(raw: String, source: ScanSource) {
        val code = cleanScan(raw) ?: return
        // Ticks fire for every cleaned scan, including ones held for later replay.
        _ticks.tryEmit(Unit)
        val event = ScanEvent(code, ScanClassifier.classify(code), source)
        // The same lock as takePending, so enqueueing and draining never interleave.
        synchronized(pending) {
            // No collector yet: hold the scan for replay on the next subscription.
            if (_scans.subscriptionCount.value == 0) {
                pending.addLast(Pending(event, clock()))
                // Keeps the newest 16. A 17th held scan drops the oldest.
                while (pending.size > PENDING_SCAN_MAX) pending.removeFirst()
                return
            }
        }
        _scans.tryEmit(event)
    }

    private fun takePending(): List<ScanEvent> = synchronized(pending) {
        val now = clock()
        // For example, a scan held at 1000 reaching a subscriber at 4500 is 3500 ms old and
        // dropped. The queue is cleared either way.
        val replay = pending.filter { now - it.at <= PENDING_SCAN_MS }.map { it.event }
        pending.clear()
        replay
    }

    /** Publishes a diagnostic line to [diagnostics]; it is not delivered as a scan. */
    fun diagnose(message: String) {
        _diagnostics.tryEmit(message)
    }

    private class Pending(val event: ScanEvent, val at: Long)
}
