/*
 * Wraps the view model's override confirmation as a reusable no-argument callback.
 */
package th.co.welvifen.wh55.ui.document

internal class ConfirmOverrideAction(
    private val viewModel: DocumentViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.confirmOverride()
}
