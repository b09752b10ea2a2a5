package th.co.welvifen.wh55.ui.ks

/** Dismiss the mark confirmation. */
internal class KsPalletDismissMark(private val viewModel: KsPalletViewModel) : () -> Unit {
    /**
     * This callback only dismisses; nothing is marked through it.
     */
    override fun invoke() = viewModel.dismissMark()
}
