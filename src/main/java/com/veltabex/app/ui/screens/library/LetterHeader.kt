/*
 * Wraps each letter's sticky header in a full-width, surface-coloured Surface, so the header has a
 * solid backing while rows scroll under it; LetterHeaderText draws the label.
 */
package com.veltabex.app.ui.screens.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class LetterHeader(
    private val letter: String,
) {

    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
        ) {
            LetterHeaderText(letter)()
        }
    }
}
