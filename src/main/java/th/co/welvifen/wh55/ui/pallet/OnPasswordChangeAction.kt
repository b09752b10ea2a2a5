package th.co.welvifen.wh55.ui.pallet

/** Bound reference to [PalletReceiveViewModel.onPasswordChange], used by the password field. */
class OnPasswordChangeAction(private val viewModel: PalletReceiveViewModel) : (String) -> Unit {
    /**
     * Forwards the string unaltered, an empty one included; no trimming happens here.
     */
    override fun invoke(password: String) {
        viewModel.onPasswordChange(password)
    }
}
