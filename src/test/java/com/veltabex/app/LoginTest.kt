/*
 * Checks the login flow. Log in stays disabled until both fields hold text, and a wrong password
 * shows an error. The right password reaches the main tabs, and after a simulated restart the
 * saved session is restored without showing the login screen.
 */
package com.veltabex.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.veltabex.app.AppHost.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = AppHost.composeRule()

    @Test
    fun startsLoggedOutThenLogsInAndRestoresTheSessionAtTheNextStart() {
        // Disabled with both fields empty, and still disabled after only the email is typed.
        rule.onNodeWithText("Log in").assertIsNotEnabled()
        assertTrue(rule.onAllNodesWithText("Library").fetchSemanticsNodes().isEmpty())

        rule.onNodeWithText("Email").performTextInput(AppHost.EMAIL)
        rule.onNodeWithText("Log in").assertIsNotEnabled()
        rule.onNodeWithText("Password").performTextInput("wrong")
        rule.onNodeWithText("Log in").performClick()
        waitForText(rule, "Invalid email or password")

        rule.onNodeWithText("Password").performTextReplacement(AppHost.PASSWORD)
        rule.onNodeWithText("Log in").performClick()
        waitForText(rule, "Library")

        // The token in memory is dropped, so Library can only reappear through the saved session.
        AppHost.restart(rule)
        waitForText(rule, "Library")
        assertTrue(rule.onAllNodesWithText("Log in").fetchSemanticsNodes().isEmpty())
    }
}
