/*
 * Reads one snapshot of the stored settings, suspending until the settings flow emits, then asks
 * the updater to check against its server config.
 */
package th.co.welvifen.wh55.ui.settings

import kotlinx.coroutines.flow.first
import th.co.welvifen.wh55.data.update.AppUpdater
import th.co.welvifen.wh55.di.AppContainer

internal suspend fun checkAppUpdate(updater: AppUpdater, container: AppContainer) {
    val serverConfig = container.settings.settings.first().server
    updater.check(serverConfig, true)
}
