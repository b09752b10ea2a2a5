/*
 * Wraps the view model's remove cancellation as a reusable no-argument callback.
 */
package th.co.welvifen.wh55.ui.document

internal class CancelRemoveAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cancelRemove()
}
