/*
 * Adapts the view model into a no-argument callback; each invocation calls dismissPassword once.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.dismissPassword]. */
class DismissPasswordAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissPassword()
    }
}
