/*
 * Checks that PlaybackService plays an album's streams and that the player, the bar and the Now
 * Playing sheet control it. Track ends advance the queue, and pause and seek set progress and
 * time. Previous restarts the track or steps back depending on position, and Stop empties the
 * queue and hides the bar.
 */
package com.veltabex.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import com.veltabex.app.player.AudioPlayer
import com.veltabex.app.player.PlaybackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule
    val rule = AppHost.composeRule()

    @Before
    fun host() = AppHost.install()

    @Test
    fun theServicePlaysTheStreamsAndTheBarAndScreenDriveIt() {
        val history = AppHost.trackHistory()
        AppHost.logIn(rule)
        rule.onNodeWithText("Nuit Blanche").performClick()
        waitForText(rule, "Néons")
        rule.onNodeWithText("Play").performClick()
        rule.onNodeWithContentDescription("Back").performClick()

        // Each stream comes from the stand-in (10 s) and a track's end moves to the next.
        idleUntil { history == listOf(null, "Minuit", "Néons") && PlaybackService.duration.value == 10_000L }
        // Once Néons is current, the bar shows its title.
        waitForText(rule, "Néons")

        val player = AudioPlayer.getInstance(rule.activity)
        player.pause()
        // Half of the 10,000 ms duration is 5,000 ms, which the next assertion checks.
        player.seekToProgress(0.5f)
        idleUntil { PlaybackService.progress.value == 0.5f }
        assertEquals(5_000L, PlaybackService.currentTime.value)
        rule.onNodeWithContentDescription("Play").performClick()
        // Resuming from the bar's Play button moves time past 5,000 ms.
        idleUntil { PlaybackService.currentTime.value > 5_000L }

        // Past three seconds, Previous restarts the track; before them it goes back one.
        player.pause()
        rule.onNodeWithContentDescription("Previous").performClick()
        // Paused past 3 s, Previous seeks to 0 and adds no title, so history keeps its three
        // entries.
        idleUntil { PlaybackService.currentTime.value == 0L }
        assertEquals(3, history.size)
        rule.onNodeWithContentDescription("Previous").performClick()
        // At 0 s, Previous goes back to Minuit, which ends at once here, so Néons follows and
        // history grows by two.
        idleUntil { history.size == 5 }
        assertEquals(listOf("Minuit", "Néons"), history.drop(3))

        // Tapping the bar's title opens Now Playing, whose queue lists Minuit.
        rule.onNodeWithText("Néons").performClick()
        waitForText(rule, "Queue")
        rule.onNodeWithText("Minuit").assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Next").performClick()
        rule.onNodeWithContentDescription("Stop").performClick()
        // Next then Stop leave no current title, an empty queue and no bar showing Néons.
        idleUntil { history.last() == null }
        assertTrue(PlaybackService.queue.value.isEmpty())
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("Néons").fetchSemanticsNodes().isEmpty())
    }
}
