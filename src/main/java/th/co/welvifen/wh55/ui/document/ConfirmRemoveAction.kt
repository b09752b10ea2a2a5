/*
 * Wraps the view model's remove confirmation as a reusable no-argument callback.
 */
package th.co.welvifen.wh55.ui.document

internal class ConfirmRemoveAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.confirmRemove()
}
