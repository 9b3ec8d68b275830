/*
 * Renders the artist count shown above the letter-grouped rows as one bold small-title text item.
 */
package com.veltabex.app.ui.screens.library

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.veltabex.app.data.model.Artist

internal class ArtistCountHeader(
    private val filteredArtists: List<Artist>,
) {

    @Composable
    operator fun invoke() {
        // The number is the list size, so a filtered list of 12 artists shows "12 artists" and an
        // empty one "0 artists".
        Text(
            text = "${filteredArtists.size} artists",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
