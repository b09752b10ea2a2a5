/*
 * Function object that calls closeSlot on the held view model each time it is invoked.
 */
package th.co.welvifen.wh55.ui.outbound

internal class SlotCardCloseSlot(private val viewModel: OutboundViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeSlot()
}
