/*
 * Draws a sticky header's letter as bold small-title text on a full-width surfaceVariant strip.
 */
package com.veltabex.app.ui.screens.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LetterHeaderText(
    private val letter: String,
) {

    @Composable
    operator fun invoke() {
        // The background modifier comes before padding, so the surfaceVariant colour also fills
        // the 16 by 8 dp padding; swapping their order would tint only the area around the glyphs.
        Text(
            text = letter,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
