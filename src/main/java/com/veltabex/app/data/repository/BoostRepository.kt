/*
 * Stores boosted tracks as one JSON list in a DataStore and exposes them as a flow that re-decodes
 * on every change. Adding a boost reads, appends and rewrites the whole list inside one edit.
 * getInstance shares a single instance built on the application context.
 */
package com.veltabex.app.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.veltabex.app.data.model.BoostedTrack
import com.veltabex.app.data.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

private val Context.boostDataStore by preferencesDataStore(name = "boosts")

private val BOOSTS_KEY = stringPreferencesKey("boosted_tracks")

/**
 * Boosted tracks, kept as one JSON list in the "boosts" DataStore.
 */
class BoostRepository private constructor(private val context: Context) {

    val boosts: Flow<List<BoostedTrack>> = context.boostDataStore.data.map { decode(it[BOOSTS_KEY]) }

    suspend fun addBoost(track: Track, boostedAtMs: Long = System.currentTimeMillis()) {
        context.boostDataStore.edit { prefs ->
            val boost = BoostedTrack(
                trackId = track.id,
                trackTitle = track.title,
                artist = track.artist,
                albumTitle = track.albumTitle,
                albumCoverUrl = track.albumCoverUrl,
                isHiRes = track.isHiRes,
                boostedAtMs = boostedAtMs
            )
            // No check for an existing entry is made, so boosting the same track twice keeps two
            // entries. Reading and writing inside one edit keeps concurrent adds from dropping
            // each other.
            prefs[BOOSTS_KEY] = Json.encodeToString(decode(prefs[BOOSTS_KEY]) + boost)
        }
    }

    // A missing key yields an empty list, while malformed JSON makes decodeFromString throw.
    private fun decode(stored: String?): List<BoostedTrack> =
        stored?.let { Json.decodeFromString<List<BoostedTrack>>(it) } ?: emptyList()

    companion object {
        @Volatile
        private var instance: BoostRepository? = null

        fun getInstance(context: Context): BoostRepository =
            instance ?: synchronized(this) {
                instance ?: BoostRepository(context.applicationContext).also { instance = it }
            }
    }
}
