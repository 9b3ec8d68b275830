/*
 * Builds music recommendations from three French music RSS feeds and from Last.fm similar-artist
 * lookups, then maps each recommendation to a catalogue album by search. fetchRssPicks downloads
 * the feeds at the same time on the IO dispatcher. Each download goes through fetchFeed, whose
 * pull parser walks the items, and extractPickFromItem, which tries HTML body patterns before
 * title patterns. The merged, deduplicated list is cached for an hour in fields of the single
 * shared instance, so every caller sees the same cache. resolveVeltabexAlbum then turns a pick
 * into an Album, trying artist plus album first and the artist alone second.
 */
package com.veltabex.app.data.api

import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.FrenchMusicSource
import com.veltabex.app.data.model.FrenchPressPick
import com.veltabex.app.data.repository.SeedArtist
import java.io.StringReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The private constructor leaves shared as the only instance, so the cache fields below are
 * process-wide.
 */
class FrenchPressService private constructor() {
    companion object {
        val shared = FrenchPressService()
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        private const val CACHE_DURATION_MS = 3600000L // 1 hour
        
        // RSS feeds
        private const val GONZAI_RSS = "https://gonzai.com/feed/"
        private const val TSUGI_RSS = "https://www.tsugi.fr/feed/"
        private const val MAGIC_RPM_RSS = "https://www.magicrpm.com/feed/"
    }

    /**
     * A single client serves every feed request, and each call is bounded by the 30-second connect
     * and read timeouts. A timeout surfaces as an exception, which fetchFeed turns into an empty
     * list.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * These fields are written only by fetchRssPicks, and only when a refresh yields at least one
     * pick, so a failed or empty refresh keeps the previous list.
     */
    private var cachedPicks: List<FrenchPressPick> = emptyList()
    private var lastFetchTime: Long = 0

    suspend fun fetchRssPicks(forceRefresh: Boolean = false): List<FrenchPressPick> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // The cache is served only when the call is not forced, the cache is non-empty and it is
        // younger than the limit. With a fetch at t=0, a call at 3,599,999 ms gets the cache,
        // while one at 3,600,000 ms refetches. An empty cache always triggers a refetch.
        if (!forceRefresh && cachedPicks.isNotEmpty() && (now - lastFetchTime) < CACHE_DURATION_MS) {
            return@withContext cachedPicks
        }

        try {
            // Fetch from all RSS feeds in parallel
            coroutineScope {
                // fetchFeed blocks inside execute, so each child holds an IO thread. Each child
                // catches its own errors, so a failing feed adds an empty list instead of
                // cancelling its siblings.
                val gonzaiDeferred = async { fetchFeed(GONZAI_RSS, FrenchMusicSource.GONZAI) }
                val tsugiDeferred = async { fetchFeed(TSUGI_RSS, FrenchMusicSource.TSUGI) }
                val magicRpmDeferred = async { fetchFeed(MAGIC_RPM_RSS, FrenchMusicSource.MAGIC_RPM) }
                
                // The await order fixes the concatenation order as Gonzai, Tsugi, then Magic RPM.
                // distinctBy keeps the first item for each lowercased artist-album key, so earlier
                // feeds win duplicates.
                val allPicks = mutableListOf<FrenchPressPick>()
                allPicks.addAll(gonzaiDeferred.await())
                allPicks.addAll(tsugiDeferred.await())
                allPicks.addAll(magicRpmDeferred.await())

                // Remove duplicates
                val uniquePicks = allPicks.distinctBy { 
                    "${it.artist.lowercase()}-${it.albumTitle.lowercase()}"
                }

                // If every feed returns nothing, the old cache is returned and lastFetchTime is
                // not advanced, so the next call tries the network again.
                if (uniquePicks.isNotEmpty()) {
                    cachedPicks = uniquePicks
                    lastFetchTime = now
                }

                return@coroutineScope cachedPicks
            }
        } catch (e: Exception) {
            // On failure the caller gets whatever was cached, which may be the empty list.
            e.printStackTrace()
            return@withContext cachedPicks
        }
    }

    /**
     * Generate similarity-based picks from seed artists
     */
    suspend fun fetchSimilarArtistPicks(
        seeds: List<SeedArtist>,
        lastFmService: LastFmService,
        similarPerSeed: Int = 5
    ): List<FrenchPressPick> {
        // With no API key or no seeds, the method returns an empty list without making any network
        // call.
        if (!lastFmService.hasApiKey || seeds.isEmpty()) {
            return emptyList()
        }

        return withContext(Dispatchers.IO) {
            coroutineScope {
                val allPicks = mutableListOf<FrenchPressPick>()

                // Seeds are queried one after another rather than concurrently. Deduplication by
                // lowercased artist keeps the first occurrence, so an artist reached from several
                // seeds carries the seedSource of the earliest of those seeds.
                for (seed in seeds) {
                    val similarArtists = lastFmService.getSimilarArtists(
                        seed.name,
                        similarPerSeed
                    )

                    // Similarity picks carry an empty album title, so resolveVeltabexAlbum goes
                    // straight to the artist-only search.
                    allPicks.addAll(similarArtists.map { simArtist ->
                        FrenchPressPick(
                            artist = simArtist.name,
                            albumTitle = "",
                            source = FrenchMusicSource.SIMILARITY,
                            seedSource = seed.name
                        )
                    })
                }

                // Remove duplicates
                allPicks.distinctBy { it.artist.lowercase() }
            }
        }
    }

    /**
     * Resolve a French music pick to an actual Veltabex album
     */
    suspend fun resolveVeltabexAlbum(
        pick: FrenchPressPick,
        veltabexApi: VeltabexAPI
    ): Album? {
        // If we have a specific album title, search for it
        if (pick.albumTitle.isNotBlank()) {
            // If the combined query returns null, the method falls through to the artist-only
            // search. That search can return some other album by the artist rather than the one
            // the article covered.
            val query = "${pick.artist} ${pick.albumTitle}"
            val album = veltabexApi.searchAlbum(query)
            if (album != null) return album
        }

        // Otherwise, search by artist name
        return veltabexApi.searchAlbum(pick.artist)
    }

    private fun fetchFeed(urlString: String, source: FrenchMusicSource): List<FrenchPressPick> {
        return try {
            val request = Request.Builder()
                .url(urlString)
                .build()

            // execute blocks the calling thread, which is why the only caller runs it on
            // Dispatchers.IO. A null body yields an empty list.
            val response = client.newCall(request).execute()
            val xml = response.body?.string() ?: return emptyList()

            parseRssFeed(xml, source)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun parseRssFeed(xml: String, source: FrenchMusicSource): List<FrenchPressPick> {
        val picks = mutableListOf<FrenchPressPick>()
        
        try {
            val factory = XmlPullParserFactory.newInstance()
            // With namespace awareness on, parser.name is the local name, so content:encoded is
            // matched as "encoded".
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(xml))

            // The channel also has title and link tags, but they are ignored because inItem stays
            // false outside an item. Each item start clears the four text fields.
            var eventType = parser.eventType
            var title = ""
            var link = ""
            var description = ""
            var content = ""
            var inItem = false

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "item" -> {
                                inItem = true
                                title = ""
                                link = ""
                                description = ""
                                content = ""
                            }
                            "title" -> if (inItem) title = parser.nextText().trim()
                            "link" -> if (inItem) link = parser.nextText().trim()
                            "description" -> if (inItem) description = parser.nextText().trim()
                            "encoded" -> if (inItem) content = parser.nextText().trim() // content:encoded
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // At the end of an item, content:encoded is preferred over description as
                        // the body, and inItem is cleared so later channel-level tags are not
                        // captured.
                        if (parser.name == "item" && inItem) {
                            // Try to extract album info
                            val bodyText = content.ifEmpty { description }
                            val pick = extractPickFromItem(title, bodyText, link, source)
                            if (pick != null) {
                                picks.add(pick)
                            }
                            inItem = false
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // A malformed document stops the parse, but the picks from items completed before the
            // error are still returned.
            e.printStackTrace()
        }

        return picks
    }

    private fun extractPickFromItem(
        title: String,
        body: String,
        link: String,
        source: FrenchMusicSource
    ): FrenchPressPick? {
        // Skip non-music articles
        val skipKeywords = listOf(
            "interview", "concert", "festival", "playlist", "live",
            "tournée", "dossier", "agenda", "critique", "news", "actu",
            "vidéo", "clip", "top ", "best of"
        )
        
        val titleLower = title.lowercase()
        // Keywords are matched as substrings of the lowercased title, so a title containing
        // "Olive" is skipped because it contains "live".
        if (skipKeywords.any { titleLower.contains(it) }) {
            return null
        }

        // Try to extract artist and album from common patterns
        val patterns = listOf(
            // <strong>Artist</strong> ... «Album»
            Regex("<strong>([^<]{2,60})</strong>[^«]{0,80}«([^»]{2,80})»", RegexOption.DOT_MATCHES_ALL),
            // <b>Artist</b> - <i>Album</i>
            Regex("<b>([^<]{2,60})</b>\\s*[-–]\\s*<i>([^<]{2,80})</i>"),
            // Artist : <em>Album</em>
            Regex("([A-Z][^\\n:]{2,50})\\s*:\\s*<em>([^<]{2,80})</em>")
        )

        // The patterns are tried in order, using only the first match of each. A match whose
        // groups are shorter than 2 characters after tag stripping moves on to the next pattern.
        for (pattern in patterns) {
            val match = pattern.find(body)
            if (match != null) {
                val artist = stripHtml(match.groupValues[1]).trim()
                val album = stripHtml(match.groupValues[2]).trim()
                
                if (artist.length >= 2 && album.length >= 2) {
                    return FrenchPressPick(
                        artist = artist,
                        albumTitle = album,
                        source = source,
                        description = extractDescription(body),
                        articleUrl = link
                    )
                }
            }
        }

        // Try title patterns
        val titlePattern1 = Regex("^(.+?)\\s*[-–:]\\s*[«\"](.+?)[»\"]")
        // The artist is everything before the first dash, en dash or colon, and the album is the
        // quoted part. For example, 'Artiste – «Disque»' gives Artiste and Disque.
        val titleMatch1 = titlePattern1.find(title)
        if (titleMatch1 != null) {
            val artist = titleMatch1.groupValues[1].trim()
            val album = titleMatch1.groupValues[2].trim()
            if (artist.length >= 2 && album.length >= 2) {
                return FrenchPressPick(
                    artist = artist,
                    albumTitle = album,
                    source = source,
                    description = extractDescription(body),
                    articleUrl = link
                )
            }
        }

        // As a last resort, any title with a separator is split at that separator, unless the
        // second part contains four consecutive digits.
        val titlePattern2 = Regex("^(.+?)\\s*[-–:]\\s*(.+)$")
        val titleMatch2 = titlePattern2.find(title)
        if (titleMatch2 != null) {
            val artist = titleMatch2.groupValues[1].trim()
            val album = titleMatch2.groupValues[2].trim()
            if (artist.length >= 2 && album.length >= 2) {
                // Skip titles whose second part contains a four-digit number
                if (Regex("\\d{4}").find(album) == null) {
                    return FrenchPressPick(
                        artist = artist,
                        albumTitle = album,
                        source = source,
                        description = extractDescription(body),
                        articleUrl = link
                    )
                }
            }
        }

        return null
    }

    private fun stripHtml(html: String): String {
        // Only text between angle brackets is removed, and HTML entities are left unchanged.
        return html.replace(Regex("<[^>]+>"), "")
    }

    private fun extractDescription(body: String): String {
        // Whitespace is collapsed first, so the index of the first period refers to the cleaned
        // text.
        val clean = stripHtml(body).replace(Regex("\\s+"), " ").trim()
        // Get first sentence
        val firstSentenceEnd = clean.indexOf('.')
        // A period at index 1 to 200 ends the result, so "Un disque rare. Suite" gives "Un disque
        // rare.". If the period is at index 0, beyond 200 or absent, the result is the first 200
        // characters.
        return if (firstSentenceEnd in 1..200) {
            clean.substring(0, firstSentenceEnd + 1)
        } else {
            clean.take(200)
        }
    }
}
