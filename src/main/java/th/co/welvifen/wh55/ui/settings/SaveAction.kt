/*
 * Wraps the settings view model's save as a no-argument callback object.
 */
package th.co.welvifen.wh55.ui.settings

internal class SaveAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.save()
}
