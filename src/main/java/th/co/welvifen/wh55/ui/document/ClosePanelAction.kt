/*
 * Wraps DocumentViewModel.closePanel so it can be passed as a no-argument callback.
 */
package th.co.welvifen.wh55.ui.document

internal class ClosePanelAction(private val viewModel: DocumentViewModel) : () -> Unit {
    override fun invoke() = viewModel.closePanel()
}
