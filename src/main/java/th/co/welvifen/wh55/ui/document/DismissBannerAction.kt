/*
 * Exposes DocumentViewModel.dismissBanner as a no-argument function value for event handlers.
 */
package th.co.welvifen.wh55.ui.document

internal class DismissBannerAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissBanner()
}
