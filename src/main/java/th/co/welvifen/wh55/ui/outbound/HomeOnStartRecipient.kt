/*
 * Passes each received recipient string unchanged to the view model's onStartRecipient.
 */
package th.co.welvifen.wh55.ui.outbound

internal class HomeOnStartRecipient(private val viewModel: OutboundViewModel) : (String) -> Unit {
    override fun invoke(recipient: String) = viewModel.onStartRecipient(recipient)
}
