/*
 * Shows the Psychology icon, labelled "Artist Seeds", with a badge slot built from the same seeds
 * state. The badge therefore follows changes to the list on recomposition and disappears when the
 * list is empty.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.veltabex.app.data.repository.SeedArtist

internal class SeedBadgedBox(
    private val seeds: State<List<SeedArtist>>,
) {
    @Composable
    operator fun invoke() {
        BadgedBox(
            badge = { SeedBadge(seeds)(this) },
            content = { Icon(Icons.Default.Psychology, contentDescription = "Artist Seeds") },
        )
    }
}
