/*
 * Drives an album screen end to end: opening an album from home, queueing its tracks, swiping one
 * in, tapping a row, and the Shuffle and Play buttons. It checks both the playback queue and the
 * order of titles that became current. Titles are recorded from before login, and every step waits
 * with idleUntil because playback changes arrive asynchronously.
 */
package com.veltabex.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import com.veltabex.app.player.AudioPlayer
import com.veltabex.app.player.PlaybackService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    @get:Rule
    val rule = AppHost.composeRule()

    @Before
    fun host() = AppHost.install()

    /**
     * Titles in the service's queue at the moment of the call.
     */
    private fun queueTitles() = PlaybackService.queue.value.map { it.title }

    @Test
    fun albumButtonsAndTrackRowsReachThePlayer() {
        val history = AppHost.trackHistory()
        AppHost.logIn(rule)
        // Opens the album from home; its track titles and its year 2019 must show.
        rule.onNodeWithText("Lune Rousse").performClick()
        waitForText(rule, "Satellite")
        rule.onNodeWithText("2019").assertExists()

        // On a cold start the service does not run yet: the tracks are queued all the same.
        rule.onNodeWithText("Add to queue").performClick()
        idleUntil { queueTitles() == TRACKS }

        // A right swipe on a row puts that track at the head of the queue, ahead of the three
        // already queued.
        rule.onNodeWithText("Marée Basse").performTouchInput { swipeRight() }
        idleUntil { queueTitles() == listOf("Marée Basse") + TRACKS }

        // Tapping a row plays the album from that track, and the queue becomes exactly the album's
        // tracks again.
        rule.onNodeWithText("Satellite").performClick()
        idleUntil { history.lastOrNull() == "Satellite" }
        assertEquals(TRACKS, queueTitles())

        // Tracks play to their ends at once here, so each button shows as the order they played in.
        // Stopping first makes the first track a change of the current one.
        val player = AudioPlayer.getInstance(rule.activity)
        player.stop()
        // The three entries are the initial null, Satellite, and the null from stopping.
        idleUntil { history.size == 3 && history.last() == null }
        rule.onNodeWithText("Shuffle").performClick()
        // Shuffle plays all three tracks, growing history from 3 to 6. The last three titles must
        // follow the shuffled queue and hold the same tracks.
        idleUntil { history.size == 6 }
        assertEquals(queueTitles(), history.takeLast(3))
        assertEquals(TRACKS.toSet(), queueTitles().toSet())
        player.stop()
        // Stopping again adds one more null, making 7 entries.
        idleUntil { history.size == 7 }
        rule.onNodeWithText("Play").performClick()
        // Play adds three more titles, in the album's listed order.
        idleUntil { history.size == 10 }
        assertEquals(TRACKS, history.takeLast(3))

        rule.onNodeWithContentDescription("Back").performClick()
        // Back returns to the home screen with its album count.
        waitForText(rule, "9 albums")
    }

    companion object {
        val TRACKS = listOf("Lever de Lune", "Marée Basse", "Satellite")
    }
}
