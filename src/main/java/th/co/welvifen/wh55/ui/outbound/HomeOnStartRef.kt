/*
 * Passes each received ref string unchanged to the view model's onStartRef.
 */
package th.co.welvifen.wh55.ui.outbound

internal class HomeOnStartRef(private val viewModel: OutboundViewModel) : (String) -> Unit {
    override fun invoke(ref: String) = viewModel.onStartRef(ref)
}
