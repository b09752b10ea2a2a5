package th.co.welvifen.wh55.ui.document

import th.co.welvifen.wh55.data.api.LocationOption

/**
 * Forwards a tap on a location row to viewModel.pickLocation for that row's option.
 */
internal class SelectLocationAction(
    private val viewModel: DocumentViewModel,
    private val option: LocationOption,
) : () -> Unit {
    override fun invoke() = viewModel.pickLocation(option)
}
