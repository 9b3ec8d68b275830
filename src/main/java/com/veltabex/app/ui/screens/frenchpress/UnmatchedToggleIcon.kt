/*
 * Chooses the icon and its accessibility label from showUnmatched. While unmatched items are
 * shown, it uses VisibilityOff with "Hide unmatched"; otherwise it uses Visibility with "Show
 * unmatched". The icon thus describes what the toggle button will do when tapped.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class UnmatchedToggleIcon(
    private val showUnmatched: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (showUnmatched.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (showUnmatched.value) "Hide unmatched" else "Show unmatched",
        )
    }
}
