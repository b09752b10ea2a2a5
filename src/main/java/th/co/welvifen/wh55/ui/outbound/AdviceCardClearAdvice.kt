/*
 * Function object that calls clearAdvice on the held view model each time it is invoked.
 */
package th.co.welvifen.wh55.ui.outbound

internal class AdviceCardClearAdvice(private val viewModel: OutboundViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearAdvice()
}
