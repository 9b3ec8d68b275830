package com.veltabex.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * This delegate gives one shared DataStore backed by the "boosts" file.
 */
private val Context.boostDataStore by preferencesDataStore(name = "boosts")

private val BOOSTS_KEY = stringPreferencesKey("boosted_tracks")
