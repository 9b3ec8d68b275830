/*
 * Checks that artist seeds added and removed in the seeds sheet are stored in SeedRepository and
 * change the similar-pick count in the French Press tab. The Last.fm key is saved before login,
 * and with no seeds the first load shows 0 similar. A blank name and a repeated name are entered,
 * and the final stored list shows that neither makes an extra entry.
 */
package com.veltabex.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import com.veltabex.app.data.repository.SeedRepository
import com.veltabex.app.data.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeedsTest {
    @get:Rule
    val rule = AppHost.composeRule()

    /**
     * Blocks the test thread for the flow's first emission and keeps only the names, in stored
     * order.
     */
    private fun seeds() = runBlocking { SeedRepository.getInstance(rule.activity).getSeeds().first().map { it.name } }

    private fun addSeed(name: String) {
        rule.onNodeWithText("Artist name").performTextInput(name)
        rule.onNodeWithText("Add").performClick()
    }

    @Test
    fun seedsAddedAndRemovedInTheSheetReloadTheSimilarPicks() {
        runBlocking { SettingsRepository.getInstance(rule.activity).setLastFmApiKey("standin-lastfm-key") }
        AppHost.logIn(rule)
        rule.onNodeWithText("French Press").performClick()
        waitForText(rule, "6 RSS · 0 similar")
        rule.onNodeWithContentDescription("Artist Seeds").performClick()

        // The later list check holds only Air and Stereolab, so this blank name is not stored.
        addSeed(" ")
        addSeed("Air")
        waitForText(rule, "6 RSS · 5 similar")
        addSeed("Air")
        addSeed("Stereolab")
        // Zombie Zombie is similar to both and is kept once, from the first seed.
        waitForText(rule, "6 RSS · 6 similar")
        assertEquals(listOf("Air", "Stereolab"), seeds())

        // With Air gone, Stereolab keeps its 2 picks, the shared one now credited to it.
        rule.onNodeWithContentDescription("Remove Air").performClick()
        waitForText(rule, "6 RSS · 2 similar")
        // Waits for every "Similar to Air" label to leave the tree, not just for the count text to
        // change.
        idleUntil { rule.onAllNodesWithText("Similar to Air").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Stereolab"), seeds())
    }
}
