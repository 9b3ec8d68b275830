/*
 * Queries the Last.fm web API for an artist's similar artists and top tags and turns each JSON
 * reply into a plain Kotlin list. Each public call checks the key, builds a query URL, fetches it
 * with the shared OkHttp client on the IO dispatcher, and then parses the body. A missing key, a
 * failed response or any thrown exception gives an empty list instead of an error. Instances come
 * only from getInstance, which keeps a single instance for the most recently requested key.
 */
package com.veltabex.app.data.api

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class LastFmService private constructor(private val apiKey: String?) {

    /**
     * Connect and read each time out after 15 seconds, and the public methods catch the resulting
     * exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * A null, empty or whitespace-only key counts as missing, and both public calls then return an
     * empty list without any request.
     */
    val hasApiKey: Boolean get() = !apiKey.isNullOrBlank()

    suspend fun getSimilarArtists(artistName: String, limit: Int = 20): List<SimilarArtist> {
        if (!hasApiKey) return emptyList()
        return withContext(Dispatchers.IO) {
            try {
                // Here the limit goes to the server, while getArtistTags trims its list after
                // parsing.
                val url = buildUrl("artist.getSimilar", mapOf(
                    "artist" to artistName,
                    "limit" to limit.toString(),
                    "autocorrect" to "1"
                ))
                // A non-2xx reply or a missing body gives null, which ends the call with an empty
                // list.
                val body = get(url) ?: return@withContext emptyList()
                parseSimilarArtists(body)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }

    suspend fun getArtistTags(artistName: String, limit: Int = 5): List<String> {
        if (!hasApiKey) return emptyList()
        return withContext(Dispatchers.IO) {
            try {
                val url = buildUrl("artist.getTopTags", mapOf(
                    "artist" to artistName,
                    "autocorrect" to "1"
                ))
                val body = get(url) ?: return@withContext emptyList()
                parseTopTags(body, limit)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }

    private fun buildUrl(method: String, params: Map<String, String>): String {
        // Only parameter values are URL-encoded, and method and key go in as given; for example,
        // the artist AC/DC becomes artist=AC%2FDC.
        val base = StringBuilder("$BASE_URL?method=$method&api_key=$apiKey&format=json")
        params.forEach { (k, v) ->
            base.append("&$k=${URLEncoder.encode(v, "UTF-8")}")
        }
        return base.toString()
    }

    private fun get(url: String): String? {
        val request = Request.Builder().url(url)
            .addHeader("User-Agent", "VeltabexAndroid/1.0")
            .build()
        // execute blocks, which is why callers run it inside Dispatchers.IO; use closes the
        // response even if reading the body throws.
        return client.newCall(request).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }
    }

    private fun parseSimilarArtists(json: String): List<SimilarArtist> {
        // A reply without similarartists.artist, such as an error object, parses to an empty list.
        val artists = JSONObject(json)
            .optJSONObject("similarartists")
            ?.optJSONArray("artist") ?: return emptyList()
        val result = mutableListOf<SimilarArtist>()
        for (i in 0 until artists.length()) {
            val obj = artists.optJSONObject(i) ?: continue
            val name = obj.optString("name").takeIf { it.isNotBlank() } ?: continue
            // match arrives as text: "0.83" gives 0.83, and a missing or non-numeric value gives
            // 0.0.
            result += SimilarArtist(name, obj.optString("match").toDoubleOrNull() ?: 0.0)
        }
        return result
    }

    private fun parseTopTags(json: String, limit: Int): List<String> {
        val tags = JSONObject(json)
            .optJSONObject("toptags")
            ?.optJSONArray("tag") ?: return emptyList()
        val result = mutableListOf<String>()
        // With 8 tags and a limit of 5, only indices 0 to 4 are read. Blank entries are skipped
        // and not replaced, so fewer than limit names can come back.
        for (i in 0 until minOf(tags.length(), limit)) {
            val name = tags.optJSONObject(i)?.optString("name")
                ?.takeIf { it.isNotBlank() } ?: continue
            result += name
        }
        return result
    }

    companion object {
        private const val BASE_URL = "https://ws.audioscrobbler.com/2.0/"

        /**
         * Volatile lets the unlocked first check see an instance that another thread has
         * published.
         */
        @Volatile
        private var instance: LastFmService? = null

        /**
         * A call with another key replaces the instance, so the key in force is the one used.
         */
        fun getInstance(apiKey: String?): LastFmService =
            instance?.takeIf { it.apiKey == apiKey } ?: synchronized(this) {
                // The check is repeated under the lock so that concurrent callers with the same
                // key share one new instance.
                instance?.takeIf { it.apiKey == apiKey } ?: LastFmService(apiKey).also { instance = it }
            }
    }
}
