/*
 * Checks the French Press tab. Feed items are matched to albums and non-album items are filtered
 * out. Unmatched items appear only on request, a source filter narrows the list, Refresh rebuilds
 * it, and a matched pick opens its album.
 */
package com.veltabex.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrenchPressTest {
    @get:Rule
    val rule = AppHost.composeRule()

    /**
     * A substring match, so any row whose text contains the words counts.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun picksFromTheThreeFeedsAreMatchedFilteredAndOpenTheirAlbum() {
        AppHost.logIn(rule)
        rule.onNodeWithText("French Press").performClick()
        // Six items of the stand-in's feeds name an album; interviews, festivals, tops and a title
        // with a year are skipped.
        waitForText(rule, "6 RSS · 0 similar")
        // Matches can arrive after the count shows, so the test waits for all five. The sixth
        // counted item is Kalimba Trio, which appears as Not found only once unmatched items are
        // shown.
        idleUntil { MATCHED.all(::shown) }
        // Each name is also the assertion message. None may show while unmatched items are hidden.
        listOf("Kalimba Trio", "Clara Luciani", "Angèle", "Festival").forEach { assertEquals(it, false, shown(it)) }

        rule.onNodeWithContentDescription("Show unmatched").performClick()
        waitForText(rule, "Kalimba Trio")
        rule.onNodeWithText("Not found").assertExists()

        // Filtering to the Tsugi source hides Kalimba Trio and Club Vortex and keeps Ligne Claire.
        rule.onAllNodesWithText("Tsugi").onFirst().performClick()
        idleUntil { !shown("Kalimba Trio") && !shown("Club Vortex") }
        assertEquals(true, shown("Ligne Claire · Phoenix"))
        rule.onNodeWithText("All").performClick()
        waitForText(rule, "Kalimba Trio")

        // After Refresh, every match must come back.
        rule.onNodeWithContentDescription("Refresh").performClick()
        idleUntil { MATCHED.all(::shown) }
        // Opening the pick lands on the album, recognised by one of its track titles.
        rule.onNodeWithText("Club Vortex · Justice").performClick()
        waitForText(rule, "Stroboscope")
    }

    companion object {
        val MATCHED = listOf(
            "Bleu Pétrole · Sébastien Tellier", "Cristal Noir · Stereolab", "Club Vortex · Justice",
            "Zéro Gravité · Zombie Zombie", "Ligne Claire · Phoenix"
        )
    }
}
