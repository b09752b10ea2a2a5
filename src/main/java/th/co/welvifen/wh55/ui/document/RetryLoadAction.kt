package th.co.welvifen.wh55.ui.document

/**
 * Each call forwards to viewModel.retryLoad; holds only the view model.
 */
private class RetryLoadAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryLoad()
}
