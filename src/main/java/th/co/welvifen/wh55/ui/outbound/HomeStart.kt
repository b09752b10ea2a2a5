/*
 * Function object that calls start on the held view model each time it is invoked.
 */
package th.co.welvifen.wh55.ui.outbound

internal class HomeStart(private val viewModel: OutboundViewModel) : () -> Unit {
    override fun invoke() = viewModel.start()
}
