/*
 * Shows the seed count as plain text, so a three-item list shows "3". Reading seeds.value during
 * composition keeps the number current.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.veltabex.app.data.repository.SeedArtist

internal class SeedCountText(
    private val seeds: State<List<SeedArtist>>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(seeds.value.size.toString())
    }
}
