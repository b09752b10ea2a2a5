package th.co.welvifen.wh55.ui.queue

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import th.co.welvifen.wh55.data.api.Document

/**
 * Row + hairline divider per item.
 */
internal class QueueItem(
    private val items: List<Document>,
    private val onOpenBuilder: (documentId: Int) -> Unit,
    private val onOpenPallets: (documentId: Int, palletId: Int) -> Unit,
    private val onOpenDocument: (documentNo: String) -> Unit,
    private val stateDelegate: State<Any>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must be within items, or this throws IndexOutOfBoundsException.
        val doc = items[index]
        // The RR check must come before the generic pallet-trip branch, or RR trips would open the
        // pallet screen. From the queue, palletId is always 0.
        QueueRow(
            doc = doc,
            nowMillis = queueScreenState(stateDelegate).lastUpdated,
            // Pallet Trip ของ RR → หน้าเก็บขึ้นพาเลท; Pallet Trip อื่น → หน้าพาเลท;
            // เอกสารธรรมดา → หน้าเอกสาร
            onClick = {
                if (doc.isPalletTrip && doc.documentType == "RR") onOpenBuilder(doc.id)
                else if (doc.isPalletTrip) onOpenPallets(doc.id, 0)
                else onOpenDocument(doc.documentNo)
            },
        )
        HorizontalDivider()
    }
}

/** The screen's state behind the delegate that QueueScreen hands to its rows. */
internal fun queueScreenState(state: State<Any>): QueueUiState = state.value as QueueUiState
