/*
 * Forwards each edited override reason string to the view model.
 */
package th.co.welvifen.wh55.ui.document

internal class OverrideReasonChangeAction(
    private val viewModel: DocumentViewModel,
) : (String) -> Unit {
    override fun invoke(reason: String) = viewModel.onOverrideReasonChange(reason)
}
