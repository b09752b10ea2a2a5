/*
 * Exposes the view model's connection test as a no-argument callback object.
 */
package th.co.welvifen.wh55.ui.settings

internal class TestConnectionAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.testConnection()
}
