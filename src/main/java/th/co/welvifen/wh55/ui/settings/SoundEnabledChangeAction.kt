/*
 * Passes a boolean sound toggle on to the view model as a callback object.
 */
package th.co.welvifen.wh55.ui.settings

internal class SoundEnabledChangeAction(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.onSoundEnabledChange(enabled)
}
