/*
 * Wraps the view model's override cancellation as a reusable no-argument callback.
 */
package th.co.welvifen.wh55.ui.document

internal class CancelOverrideAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cancelOverride()
}
