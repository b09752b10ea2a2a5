/*
 * Adapts the view model into a no-argument callback; each invocation calls confirmPassword once.
 */
package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.confirmPassword]. */
class ConfirmPasswordAction(private val viewModel: PalletReceiveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.confirmPassword()
    }
}
