/*
 * Forwards each collected QueueEvent to the UI callback for its kind and passes the event's fields
 * as arguments.
 */
package th.co.welvifen.wh55.ui.queue

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector ที่ map [QueueEvent] ไป callback ฝั่ง UI
 */
class QueueEventCollector(
    private val onOpenDocument: (String) -> Unit,
    private val onOpenPallets: (documentId: Int, palletId: Int) -> Unit,
    private val onOpenBuilder: (documentId: Int) -> Unit,
) : FlowCollector<QueueEvent> {
    override suspend fun emit(value: QueueEvent) {
        // The when covers every kind of the sealed QueueEvent, so a new event type needs its own
        // branch here.
        when (value) {
            is QueueEvent.OpenDocument -> onOpenDocument(value.documentNo)
            is QueueEvent.OpenPallets -> onOpenPallets(value.documentId, value.palletId)
            is QueueEvent.OpenBuilder -> onOpenBuilder(value.documentId)
        }
    }
}
