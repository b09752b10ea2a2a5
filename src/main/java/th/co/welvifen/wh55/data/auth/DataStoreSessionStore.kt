/*
 * Persists a signed-in session and the last used username as string preferences in a DataStore
 * reached through the application context. save writes all four keys in one edit, and clear
 * removes the session keys but keeps the last username. The session flow rebuilds a StoredSession
 * from each preferences snapshot.
 */
package th.co.welvifen.wh55.data.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** [SessionStore] backed by Preferences DataStore. */
class DataStoreSessionStore(context: Context) : SessionStore {

  private val dataStore = context.applicationContext.sessionDataStore

  override val session: Flow<StoredSession?> =
    dataStore.data.map { prefs ->
      val token = prefs[Keys.TOKEN]
      val username = prefs[Keys.USERNAME]
      // A blank value counts as missing, so a stored token of "" makes the flow emit null, not a
      // session.
      if (token.isNullOrBlank() || username.isNullOrBlank()) {
        null
      } else {
        // If no display name was saved, the username is used as the display name.
        StoredSession(
          token = token,
          user = SignedInUser(username = username, displayName = prefs[Keys.DISPLAY_NAME] ?: username),
        )
      }
    }

  /**
   * Emits an empty string until some session has been saved.
   */
  override val lastUsername: Flow<String> = dataStore.data.map { it[Keys.LAST_USERNAME] ?: "" }

  override suspend fun save(session: StoredSession) {
    // One edit block applies all four writes together, so collectors never see a new token
    // alongside the old username.
    dataStore.edit { prefs ->
      prefs[Keys.TOKEN] = session.token
      prefs[Keys.USERNAME] = session.user.username
      prefs[Keys.DISPLAY_NAME] = session.user.displayName
      prefs[Keys.LAST_USERNAME] = session.user.username
    }
  }

  override suspend fun clear() {
    dataStore.edit { prefs ->
      prefs.remove(Keys.TOKEN)
      prefs.remove(Keys.USERNAME)
      prefs.remove(Keys.DISPLAY_NAME)
      // LAST_USERNAME is kept, so lastUsername still emits it after sign-out.
    }
  }

  private object Keys {
    val TOKEN = stringPreferencesKey("token")
    val USERNAME = stringPreferencesKey("username")
    val DISPLAY_NAME = stringPreferencesKey("display_name")
    val LAST_USERNAME = stringPreferencesKey("last_username")
  }
}
