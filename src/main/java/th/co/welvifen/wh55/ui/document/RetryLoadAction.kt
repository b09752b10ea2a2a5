/*
 * Packages DocumentViewModel.retryLoad as a reusable no-argument function value.
 */
package th.co.welvifen.wh55.ui.document

internal class RetryLoadAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryLoad()
}
