package th.co.welvifen.wh55.ui.ks

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles the pallet screen's one-shot events: label printing and the
 * dispatched notice.
 */
internal class KsPalletEventCollector(
    private val context: Context,
    private val onBack: () -> Unit,
) : FlowCollector<KsPalletEvent> {
    /**
     * The collecting coroutine calls this once per event, in the order the events arrive.
     */
    override suspend fun emit(event: KsPalletEvent) {
        when (event) {
            is KsPalletEvent.Print -> PalletPrinter.print(context, event.url, event.jobName)
            is KsPalletEvent.Dispatched -> {
                // The toast is shown before onBack, and a Toast stays on screen after the pallet
                // screen closes.
                Toast.makeText(
                    context,
                    "${event.documentNo} รถออกจาก KS แล้ว · เริ่มเที่ยวถัดไปได้เลย",
                    Toast.LENGTH_LONG,
                ).show()
                // The trip is dispatched, so leave the pallet screen.
                onBack()
            }
        }
    }
}
