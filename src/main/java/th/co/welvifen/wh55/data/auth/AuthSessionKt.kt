/*
 * Declares a preferences DataStore named "session" as a Context extension property.
 */
@file:JvmName("AuthSessionKt")

package th.co.welvifen.wh55.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate keeps one store instance per name, and internal keeps it out
 * of reach outside this module.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
