/*
 * Function object that calls dismissBanner on the held view model each time it is invoked.
 */
package th.co.welvifen.wh55.ui.outbound

internal class DismissBannerRef(private val viewModel: OutboundViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissBanner()
}
