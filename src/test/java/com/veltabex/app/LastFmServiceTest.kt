/*
 * Calls LastFmService with a key that the tests' responses accept. It expects similar artists with
 * their match scores and an artist's top tags, each capped by the count passed. An unknown artist
 * must yield no tags, and a refused, null or blank key must yield empty results or report no key.
 */
package com.veltabex.app

import com.veltabex.app.data.api.LastFmService
import com.veltabex.app.data.api.SimilarArtist
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastFmServiceTest {
    @Test
    fun similarArtistsAndTagsComeFromLastFmWithAValidKeyOnly() = runBlocking {
        // The lookup here uses "air" while the tags call uses "Air", and both must reach the same
        // artist.
        val service = LastFmService.getInstance("standin-lastfm-key")
        assertEquals(
            listOf(SimilarArtist("Sébastien Tellier", 0.333333), SimilarArtist("Justice", 0.333333)),
            service.getSimilarArtists("air", 2)
        )
        assertEquals(listOf("electronic", "french"), service.getArtistTags("Air", 2))
        assertEquals(emptyList<String>(), service.getArtistTags("Nobody Here"))

        // An unaccepted key returns an empty list rather than throwing.
        val refused = LastFmService.getInstance("not-a-key")
        assertEquals(emptyList<SimilarArtist>(), refused.getSimilarArtists("Air"))
        // A null key leaves hasApiKey false, and a blank key returns no tags.
        assertFalse(LastFmService.getInstance(null).hasApiKey)
        assertEquals(emptyList<String>(), LastFmService.getInstance(" ").getArtistTags("Air"))
    }
}
