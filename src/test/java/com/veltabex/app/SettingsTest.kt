/*
 * Checks that the Settings switch hiding the French Press tab survives an activity restart, and
 * that a Last.fm key saved in Settings is used by the next French Press refresh. The seed Air is
 * stored before login, so the first load shows 0 similar because it has no key. frenchPressTab
 * counts any node with that text, so hidden means no such node at all.
 */
package com.veltabex.app

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.veltabex.app.AppHost.idleUntil
import com.veltabex.app.AppHost.waitForText
import com.veltabex.app.data.repository.SeedRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = AppHost.composeRule()

    private fun frenchPressTab() = rule.onAllNodesWithText("French Press").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theTabSwitchHoldsAcrossARestartAndANewKeyReachesLastFm() {
        runBlocking { SeedRepository.getInstance(rule.activity).addSeed("Air") }
        AppHost.logIn(rule)
        rule.onNodeWithText("French Press").performClick()
        waitForText(rule, "6 RSS · 0 similar")

        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Last.fm API key").performTextInput("standin-lastfm-key")
        rule.onNodeWithText("Save key").performClick()
        // onNode needs exactly one match, so this relies on the Settings screen having a single
        // toggleable node.
        rule.onNode(isToggleable()).performClick()
        idleUntil { !frenchPressTab() }
        // Recreating the activity rebuilds the UI, so the tab stays hidden only if the switch
        // setting was kept across the restart.
        rule.activityRule.scenario.recreate()
        waitForText(rule, "Settings")
        AppHost.settle()
        // check reads the tree once without waiting, which is why the UI is settled just before
        // it.
        check(!frenchPressTab())
        rule.onNodeWithText("Settings").performClick()
        rule.onNode(isToggleable()).performClick()
        idleUntil { frenchPressTab() }

        // The key entered after the first French Press load is the one the next load uses.
        rule.onNodeWithText("French Press").performClick()
        // Refresh forces a new load, which now finds Air's 5 similar picks with the saved key.
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitForText(rule, "6 RSS · 5 similar")
        waitForText(rule, "Similar to Air")
    }
}
