/*
 * Used as a flow collector for settings events: each Saved event it receives runs the onSaved
 * callback, and Saved is the only event type.
 */
package th.co.welvifen.wh55.ui.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsSavedCollector(private val onSaved: () -> Unit) : FlowCollector<SettingsEvent> {
    override suspend fun emit(value: SettingsEvent) {
        when (value) { SettingsEvent.Saved -> onSaved() }
    }
}
