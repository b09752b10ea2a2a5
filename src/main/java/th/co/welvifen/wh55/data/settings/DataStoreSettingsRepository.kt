/*
 * Stores AppSettings in Preferences DataStore and exposes them as a flow. The settings flow turns
 * each stored snapshot into an AppSettings. Any missing key falls back to the value in an
 * AppSettings built from the injected server URL. save writes every field back in one edit, and
 * DataStore then emits a new snapshot through the flow.
 */
package th.co.welvifen.wh55.data.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** บันทึกการตั้งค่าลง Preferences DataStore */
class DataStoreSettingsRepository(context: Context, private val defaultServerUrl: String) : SettingsRepository {

    /**
     * Reaches the shared store through the application context, whichever context the caller
     * passed in.
     */
    private val dataStore = context.applicationContext.settingsDataStore

    override val settings: Flow<AppSettings> = dataStore.data.map { prefs ->
        val defaults = AppSettings(serverUrl = defaultServerUrl)
        AppSettings(
            serverUrl = prefs[Keys.SERVER_URL] ?: defaults.serverUrl,
            deviceToken = prefs[Keys.DEVICE_TOKEN] ?: defaults.deviceToken,
            scannerMode = prefs[Keys.SCANNER_MODE]?.let { name -> ScannerMode.entries.find { it.name == name } } ?: defaults.scannerMode,
            broadcastAction = prefs[Keys.BROADCAST_ACTION] ?: defaults.broadcastAction,
            broadcastExtra = prefs[Keys.BROADCAST_EXTRA] ?: defaults.broadcastExtra,
            soundEnabled = prefs[Keys.SOUND_ENABLED] ?: defaults.soundEnabled,
            configured = prefs[Keys.CONFIGURED] ?: false,
            homeMode = prefs[Keys.HOME_MODE]?.let { name -> HomeMode.entries.find { it.name == name } } ?: defaults.homeMode,
        )
    }

    override suspend fun save(settings: AppSettings) {
        // All eight keys change in one atomic edit. Enums are saved by name, so renaming a
        // constant makes old values fall back on read.
        dataStore.edit { prefs ->
            prefs[Keys.SERVER_URL] = settings.serverUrl
            prefs[Keys.DEVICE_TOKEN] = settings.deviceToken
            prefs[Keys.SCANNER_MODE] = settings.scannerMode.name
            prefs[Keys.BROADCAST_ACTION] = settings.broadcastAction
            prefs[Keys.BROADCAST_EXTRA] = settings.broadcastExtra
            prefs[Keys.SOUND_ENABLED] = settings.soundEnabled
            prefs[Keys.CONFIGURED] = settings.configured
            prefs[Keys.HOME_MODE] = settings.homeMode.name
        }
    }

    /**
     * These key names are the on-disk identifiers, so changing one loses its stored value.
     */
    private object Keys {
        val SERVER_URL = stringPreferencesKey("server_url")
        val DEVICE_TOKEN = stringPreferencesKey("device_token")
        val SCANNER_MODE = stringPreferencesKey("scanner_mode")
        val BROADCAST_ACTION = stringPreferencesKey("broadcast_action")
        val BROADCAST_EXTRA = stringPreferencesKey("broadcast_extra")
        val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        val CONFIGURED = booleanPreferencesKey("configured")
        val HOME_MODE = stringPreferencesKey("home_mode")
    }
}
