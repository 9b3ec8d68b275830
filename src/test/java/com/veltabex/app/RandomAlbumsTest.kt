/*
 * Robolectric Compose test that logs in, checks the album list shows exactly the nine favourites,
 * shuffles it and opens one album. shownTitles is used before and after each shuffle, so both
 * checks compare lists built the same way and in the same order. The list is pressed up to five
 * times until the order changes, then compared as a set so nothing was lost or added.
 */
package com.veltabex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.veltabex.app.AppHost.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RandomAlbumsTest {
    @get:Rule
    val rule = AppHost.composeRule()

    /**
     * Takes the first text of each clickable node in tree order; nodes without text are dropped,
     * and the favourites filter ignores other buttons.
     */
    private fun shownTitles() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }
        .filter { it in FAVOURITES }

    @Test
    fun showsEveryFavouriteShufflesAndOpensAnAlbum() {
        AppHost.logIn(rule)
        waitForText(rule, "9 albums")
        val first = shownTitles()
        assertEquals(FAVOURITES.toSet(), first.toSet())

        var shuffled = first
        repeat(5) {
            // Pressing stops once the order differs, and the retries keep a shuffle that lands on
            // the same order from failing the test.
            if (shuffled == first) {
                rule.onNodeWithContentDescription("Shuffle").performClick()
                rule.waitForIdle()
                shuffled = shownTitles()
            }
        }
        assertNotEquals(first, shuffled)
        assertEquals(first.toSet(), shuffled.toSet())

        // Opening an album is confirmed by waiting for "Stroboscope" to appear.
        rule.onNodeWithText("Club Vortex").performClick()
        waitForText(rule, "Stroboscope")
    }

    companion object {
        /**
         * Nine titles, matching the "9 albums" count awaited after login.
         */
        val FAVOURITES = listOf(
            "Pénombre", "Lune Rousse", "Ligne Claire", "Club Vortex", "Brol Bis",
            "Nuit Blanche", "Bleu Pétrole", "Zéro Gravité", "Sept Collines"
        )
    }
}
