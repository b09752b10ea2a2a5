/*
 * Takes one snapshot of the stored settings, suspending until the flow first emits, and hands its
 * server config to the updater's download-and-install.
 */
package th.co.welvifen.wh55.ui.settings

import kotlinx.coroutines.flow.first
import th.co.welvifen.wh55.data.update.AppUpdater
import th.co.welvifen.wh55.di.AppContainer

internal suspend fun installAppUpdate(updater: AppUpdater, container: AppContainer) {
    val s = container.settings.settings.first()
    updater.downloadAndInstall(s.server)
}
