/*
 * Wraps DocumentViewModel.begin as a plain no-argument callback object.
 */
package th.co.welvifen.wh55.ui.document

internal class BeginAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.begin()
}
