/*
 * Draws the seed badge only while the seed list is non-empty, so zero seeds show no badge; the
 * count text gets the badge's RowScope.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.veltabex.app.data.repository.SeedArtist

internal class SeedBadge(
    private val seeds: State<List<SeedArtist>>,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        if (seeds.value.isNotEmpty()) {
            Badge(content = { SeedCountText(seeds)(this) })
        }
    }
}
