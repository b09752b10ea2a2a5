/*
 * Wraps the view model so that invoking it calls dismissCancelTrip with no arguments.
 */
package th.co.welvifen.wh55.ui.ks

/** Dismiss the cancel-trip confirmation. */
internal class KsPalletDismissCancelTrip(private val viewModel: KsPalletViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissCancelTrip()
}
