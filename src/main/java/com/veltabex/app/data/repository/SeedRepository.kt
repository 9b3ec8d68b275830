/*
 * Keeps seed artists as one JSON list in a DataStore and exposes them as a flow. Add and remove
 * each decode, change and re-encode the whole list inside one edit. getInstance shares a single
 * instance built on the application context.
 */
package com.veltabex.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

private val Context.seedDataStore by preferencesDataStore(name = "seeds")

private val SEEDS_KEY = stringPreferencesKey("seed_artists")

/**
 * Seed artists for French Press, kept as one JSON list in the "seeds" DataStore. A name is stored
 * once, and a blank one not at all.
 */
class SeedRepository private constructor(private val context: Context) {

    fun getSeeds(): Flow<List<SeedArtist>> = context.seedDataStore.data.map { decode(it[SEEDS_KEY]) }

    suspend fun addSeed(name: String) {
        if (name.isBlank()) return
        context.seedDataStore.edit { prefs ->
            val seeds = decode(prefs[SEEDS_KEY])
            // Names compare exactly, so "Abc" and "abc" count as different seeds. A duplicate
            // leaves the stored list untouched, and a new seed gets isAuto false.
            if (seeds.none { it.name == name }) prefs[SEEDS_KEY] = Json.encodeToString(seeds + SeedArtist(name))
        }
    }

    // Drops every entry with that name and rewrites the key even when nothing matched, so an empty
    // store ends up holding "[]".
    suspend fun removeSeed(name: String) {
        context.seedDataStore.edit { prefs ->
            prefs[SEEDS_KEY] = Json.encodeToString(decode(prefs[SEEDS_KEY]).filterNot { it.name == name })
        }
    }

    private fun decode(stored: String?): List<SeedArtist> =
        stored?.let { Json.decodeFromString<List<SeedArtist>>(it) } ?: emptyList()

    companion object {
        @Volatile
        private var instance: SeedRepository? = null

        fun getInstance(context: Context): SeedRepository =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                instance ?: SeedRepository(context.applicationContext).also { instance = it }
            }
    }
}
