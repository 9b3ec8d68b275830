/*
 * Checks the Boosted screen. Two tracks boosted from Now Playing, plus one added straight to
 * BoostRepository a hundred days earlier, must be grouped by month. Months must appear newest
 * first, boosts newest first within a month, and each month must show its count. Tapping a row or
 * a month's play button must start playback. Month headers are computed with the same pattern,
 * locale and zone the screen is expected to use.
 */
package com.veltabex.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import com.veltabex.app.data.model.Track
import com.veltabex.app.data.repository.BoostRepository
import com.veltabex.app.player.PlaybackService
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoostedTest {
    @get:Rule
    val rule = AppHost.composeRule()

    @Before
    fun host() = AppHost.install()

    /**
     * Opens the album and taps the track to play it, then goes back home and taps the title again.
     * That opens Now Playing, recognised by its Queue text, where Boost is pressed before the
     * sheet is closed.
     */
    private fun boostLastTrackOf(album: String, track: String) {
        rule.onNodeWithText(album).performClick()
        waitForText(rule, track)
        rule.onAllNodesWithText(track).onFirst().performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText(rule, track)
        rule.onAllNodesWithText(track).onFirst().performClick()
        waitForText(rule, "Queue")
        rule.onNodeWithContentDescription("Boost").performClick()
        rule.onNodeWithContentDescription("Close").performClick()
    }

    /**
     * Top edge, in root coordinates, of the first node with that text; used to compare vertical
     * order.
     */
    private fun top(text: String) = rule.onAllNodesWithText(text).onFirst().fetchSemanticsNode().boundsInRoot.top

    @Test
    fun boostsFromNowPlayingAreListedByMonthNewestFirstAndPlay() {
        val history = AppHost.trackHistory()
        AppHost.logIn(rule)
        boostLastTrackOf("Nuit Blanche", "Néons")
        boostLastTrackOf("Club Vortex", "Aube")
        val repository = BoostRepository.getInstance(rule.activity)
        // Waits until both boosts are stored before their times are read.
        idleUntil { runBlocking { repository.boosts.first().size } == 2 }
        val latest = runBlocking { repository.boosts.first() }.maxOf { it.boostedAtMs }
        // 100 × 24 × 3600 × 1000 = 8,640,000,000 ms, which needs Long arithmetic. A gap of 100
        // days always lands in a different month.
        val earlier = latest - 100L * 24 * 3600 * 1000
        runBlocking { repository.addBoost(Track(501, "Vortex", "Justice", "Club Vortex"), earlier) }
        val month = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()).withZone(ZoneId.systemDefault())
        val newMonth = month.format(Instant.ofEpochMilli(latest))
        val oldMonth = month.format(Instant.ofEpochMilli(earlier))

        rule.onNodeWithText("Boosted").performClick()
        waitForText(rule, oldMonth)
        // Expected order down the screen: newest month, Aube (boosted last), Néons, the older
        // month, then Vortex.
        assertTrue(top(newMonth) < top("Aube") && top("Aube") < top("Néons") && top("Néons") < top(oldMonth) && top(oldMonth) < top("Vortex"))
        // Counts per month: two boosts in the newest month, one in the older.
        rule.onNodeWithText("2 tracks").assertExists()
        rule.onNodeWithText("1 track").assertExists()

        rule.onAllNodesWithText("Aube").onFirst().performClick()
        // Tapping Aube plays the month's boosts from it onward, so Néons follows.
        idleUntil { history.takeLast(2) == listOf("Aube", "Néons") }
        // A month's play button replaces the queue with only that month's tracks.
        rule.onNodeWithContentDescription("Play $oldMonth").performClick()
        idleUntil { history.last() == "Vortex" }
        assertEquals(listOf("Vortex"), PlaybackService.queue.value.map { it.title })
        // Swiping Néons right adds it to the queue after Vortex.
        rule.onAllNodesWithText("Néons").onFirst().performTouchInput { swipeRight() }
        idleUntil { PlaybackService.queue.value.map { it.title } == listOf("Vortex", "Néons") }
    }
}
