/*
 * Forwards each edited override PIN string to the view model.
 */
package th.co.welvifen.wh55.ui.document

internal class OverridePinChangeAction(
    private val viewModel: DocumentViewModel,
) : (String) -> Unit {
    override fun invoke(pin: String) = viewModel.onOverridePinChange(pin)
}
