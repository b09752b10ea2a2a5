package th.co.welvifen.wh55.ui.document

import kotlinx.coroutines.flow.FlowCollector

import th.co.welvifen.wh55.scan.ScanEvent

/** Collector whose `emit` forwards each scan event straight to [DocumentViewModel.onScan]. */
internal class DocumentViewModelScanCollector(
    private val vm: DocumentViewModel,
) : FlowCollector<ScanEvent> {
    /**
     * The upstream suspends until onScan returns, so scans are handled one at a time.
     */
    override suspend fun emit(value: ScanEvent) = vm.onScan(value)
}
