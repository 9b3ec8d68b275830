/*
 * HTTP client for the Veltabex API, built on OkHttp and kotlinx.serialization. Every public call
 * moves to the IO dispatcher, builds a request through get or execute, decodes the JSON body into
 * model types and maps them to Album or Track. login keeps the returned token in memory and in
 * private shared preferences. get attaches the in-memory token as a header on each request, so
 * login or tryRestoreSession has to run before the data calls.
 */
package com.veltabex.app.data.api

import android.content.Context
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.AlbumDetailResponse
import com.veltabex.app.data.model.AlbumSearchResponse
import com.veltabex.app.data.model.FavoritesResponse
import com.veltabex.app.data.model.LoginResponse
import com.veltabex.app.data.model.Track
import com.veltabex.app.data.model.toAlbum
import com.veltabex.app.data.model.toTrack
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Client of the Veltabex music API. Process-wide singleton; the login token is kept for later
 * calls and saved on the device, so tryRestoreSession brings it back at the next start.
 */
class VeltabexAPI private constructor() {
    companion object {
        val shared = VeltabexAPI()
        private const val BASE_URL = "https://api.veltabex.com/v1/"
        private const val PREFS_NAME = "veltabex_session"
        private const val KEY_TOKEN = "user_auth_token"
    }

    /**
     * One client is shared by all calls. Each connect or read can wait up to 30 seconds before it
     * fails with an exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Unknown keys in responses are skipped, so extra fields from the server do not break
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Volatile because it is written on IO threads and read through isLoggedIn from any thread,
     * including the UI.
     */
    @Volatile
    private var authToken: String? = null

    val isLoggedIn: Boolean get() = authToken != null

    /**
     * Throws with the server's message when the credentials are refused.
     */
    suspend fun login(context: Context, email: String, password: String): LoginResponse = withContext(Dispatchers.IO) {
        val form = FormBody.Builder().add("email", email).add("password", password).build()
        val request = Request.Builder().url(BASE_URL + "user/login").post(form).build()
        // execute has already thrown on a non-2xx reply, so decoding only ever sees successful
        // bodies.
        val response = json.decodeFromString<LoginResponse>(execute(request))
        val token = response.userAuthToken ?: throw IOException("Login gave no token")
        authToken = token
        // apply writes the preference in the background, and the in-memory token set above can be
        // used at once.
        sessionPrefs(context).edit().putString(KEY_TOKEN, token).apply()
        response
    }

    suspend fun tryRestoreSession(context: Context): Boolean = withContext(Dispatchers.IO) {
        // A token already in memory is kept. A stored token is not checked with the server, so
        // true only means a token exists, not that it is still accepted.
        if (authToken == null) authToken = sessionPrefs(context).getString(KEY_TOKEN, null)
        isLoggedIn
    }

    suspend fun fetchFavoriteAlbums(): List<Album> = withContext(Dispatchers.IO) {
        val response = json.decodeFromString<FavoritesResponse>(get("favorite/albums"))
        // The list position becomes favoritedIndex, so the first album gets 0, the second 1, and
        // so on. A missing albums block gives an empty list.
        response.albums?.items.orEmpty().mapIndexed { index, album -> album.toAlbum(favoritedIndex = index) }
    }

    /**
     * The best album for the query, or null when none matches or the search fails.
     */
    suspend fun searchAlbum(query: String): Album? = withContext(Dispatchers.IO) {
        try {
            // limit=1 asks for a single result, and firstOrNull turns an empty item list into
            // null.
            json.decodeFromString<AlbumSearchResponse>(get("album/search", "query" to query, "limit" to "1"))
                .albums?.items?.firstOrNull()?.toAlbum()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun fetchAlbumTracks(albumId: String): List<Track> = withContext(Dispatchers.IO) {
        val album = json.decodeFromString<AlbumDetailResponse>(get("album/get", "album_id" to albumId))
        // toTrack receives the whole album response alongside each track item, and a missing
        // tracks block yields an empty list.
        album.tracks?.items.orEmpty().map { it.toTrack(album) }
    }

    suspend fun getStreamUrl(trackId: Long): String = withContext(Dispatchers.IO) {
        // The url field is read with org.json, so a missing field throws rather than returning
        // null.
        JSONObject(get("track/stream", "track_id" to trackId.toString())).getString("url")
    }

    private fun sessionPrefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun get(path: String, vararg params: Pair<String, String>): String {
        val url = (BASE_URL + path).toHttpUrl().newBuilder()
        // addQueryParameter encodes each value, so a query containing spaces or & is sent intact.
        params.forEach { (name, value) -> url.addQueryParameter(name, value) }
        val request = Request.Builder().url(url.build())
            .addHeader("X-User-Auth-Token", authToken.orEmpty())
            .build()
        return execute(request)
    }

    /**
     * use closes the response even when the error below is thrown.
     */
    private fun execute(request: Request): String = client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            // The server's message field is preferred. If the body is not JSON or has no message,
            // the exception text falls back to the status, for example HTTP 401.
            throw IOException(runCatching { JSONObject(body).getString("message") }.getOrNull() ?: "HTTP ${response.code}")
        }
        body
    }
}
