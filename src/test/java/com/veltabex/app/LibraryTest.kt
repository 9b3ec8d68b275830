/*
 * Checks the Library tab. Artists are grouped under letter headers with a recent-additions
 * section, and names differing only in case are merged. A search filters artists and hides the
 * other sections. The test then opens an artist's albums and one album's tracks, and returns.
 */
package com.veltabex.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.veltabex.app.AppHost.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val rule = AppHost.composeRule()

    /**
     * Counts every node showing exactly that text.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun groupsArtistsByLetterSearchesAndOpensAnArtistsAlbum() {
        AppHost.logIn(rule)
        rule.onNodeWithText("Library").performClick()
        // "Air" and "AIR" are one artist: seven artists, the first spelling kept.
        waitForText(rule, "7 artists")
        // Each letter header and the recent-additions section must be on screen.
        listOf("#", "A", "J", "P", "S", "Z", "Recent additions").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("3 albums").assertIsDisplayed()
        assertEquals(1, count("AIR") - 1) // the row, besides Pénombre's recent-additions card

        rule.onNodeWithText("Search artists").performTextReplacement("zom")
        waitForText(rule, "1 artists")
        // While searching, the recent-additions section is hidden, and non-matching artists such
        // as Justice disappear.
        assertEquals(0, count("Recent additions") + count("Justice"))
        rule.onNodeWithText("zom").performTextReplacement("xyz")
        waitForText(rule, "0 artists")
        assertEquals(0, count("Zombie Zombie"))

        rule.onNodeWithText("xyz").performTextReplacement("")
        // With the search cleared, the "3 albums" label opens that artist's albums, among them
        // Nuit Blanche, Pénombre and Lune Rousse.
        rule.onNodeWithText("3 albums").performClick()
        waitForText(rule, "Nuit Blanche")
        rule.onNodeWithText("Pénombre").assertIsDisplayed()
        rule.onNodeWithText("Lune Rousse").performClick()
        waitForText(rule, "Satellite")
        rule.onNodeWithContentDescription("Back").performClick()
        // Two Back presses: album to artist, then artist to library.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText(rule, "7 artists")
    }
}
