/*
 * Builds the shared AppContainer once at process start, and activities read it through this
 * application.
 */
package th.co.welvifen.wh55

import android.app.Application
import th.co.welvifen.wh55.di.AppContainer

class Wh55App : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
