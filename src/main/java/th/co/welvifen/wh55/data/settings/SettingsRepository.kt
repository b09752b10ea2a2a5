/*
 * Defines the settings contract, a flow of current AppSettings plus a suspending save, and
 * attaches a Preferences DataStore named settings to Context through a delegate.
 */
package th.co.welvifen.wh55.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow

/** ที่เก็บการตั้งค่าแอป — อ่าน/บันทึกด้วย Preferences DataStore */
interface SettingsRepository {
    val settings: Flow<AppSettings>
    suspend fun save(settings: AppSettings)
}

internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
