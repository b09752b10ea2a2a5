/*
 * Function object that calls toPartial on the held view model each time it is invoked.
 */
package th.co.welvifen.wh55.ui.outbound

internal class SlotCardToPartial(private val viewModel: OutboundViewModel) : () -> Unit {
    override fun invoke() = viewModel.toPartial()
}
