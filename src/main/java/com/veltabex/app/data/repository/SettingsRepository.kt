/*
 * Keeps two app settings in a Preferences DataStore and exposes each one as a Flow with a default,
 * along with suspend setters that write through edit. Only one instance exists per process, and it
 * is built on the application context.
 */
package com.veltabex.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Settings use their own "settings" file, apart from the boosts and seeds stores.
 */
private val Context.settingsDataStore by preferencesDataStore(name = "settings")

private val SHOW_FRENCH_PRESS_KEY = booleanPreferencesKey("show_french_press")
private val LASTFM_API_KEY = stringPreferencesKey("lastfm_api_key")

/**
 * The French Press tab shows until turned off; the Last.fm key is empty until set.
 */
class SettingsRepository private constructor(private val context: Context) {

    // The mapped flow emits again whenever anything in the settings file changes, not only this
    // key.
    val showFrenchPress: Flow<Boolean> = context.settingsDataStore.data.map { it[SHOW_FRENCH_PRESS_KEY] ?: true }

    val lastFmApiKey: Flow<String> = context.settingsDataStore.data.map { it[LASTFM_API_KEY] ?: "" }

    suspend fun setShowFrenchPress(show: Boolean) {
        context.settingsDataStore.edit { it[SHOW_FRENCH_PRESS_KEY] = show }
    }

    suspend fun setLastFmApiKey(key: String) {
        context.settingsDataStore.edit { it[LASTFM_API_KEY] = key }
    }

    companion object {
        @Volatile
        private var instance: SettingsRepository? = null

        fun getInstance(context: Context): SettingsRepository =
            instance ?: synchronized(this) {
                // The second null check stops a thread that waited on the lock from building
                // another instance. Using the application context means an Activity passed in is
                // never kept.
                instance ?: SettingsRepository(context.applicationContext).also { instance = it }
            }
    }
}
