/*
 * Passes each scan event from a collected flow straight to the view model's onScan, one at a time,
 * returning only after that call returns.
 */
package th.co.welvifen.wh55.ui.pallet

import kotlinx.coroutines.flow.FlowCollector
import th.co.welvifen.wh55.scan.ScanEvent

internal class ScanCollector(private val model: PalletReceiveViewModel) : FlowCollector<ScanEvent> {
    override suspend fun emit(value: ScanEvent) {
        model.onScan(value)
    }
}
