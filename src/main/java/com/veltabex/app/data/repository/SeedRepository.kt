package com.veltabex.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Seeds use their own "seeds" file, separate from the boosts store.
 */
private val Context.seedDataStore by preferencesDataStore(name = "seeds")

private val SEEDS_KEY = stringPreferencesKey("seed_artists")
