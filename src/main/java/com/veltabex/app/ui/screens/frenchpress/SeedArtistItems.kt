package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.veltabex.app.data.repository.SeedArtist

/** Seed-artist rows + dividers emitted into the seed management sheet's LazyColumn. */
internal class SeedArtistItems(
    private val seeds: List<SeedArtist>,
    private val onRemoveSeed: (name: String) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Each row is keyed by the seed's name so Compose keeps row state when a seed is removed;
     * SeedRepository never stores the same name twice.
     */
    override fun invoke(lazyListScope: LazyListScope) = lazyListScope.items(
        count = seeds.size,
        key = { index: Int -> seeds[index].name },
        contentType = { _: Int -> null },
    ) { index ->
        val seed = seeds[index]
        SeedArtistRow(seed, onRemoveSeed)
        // A divider follows every row, including the last.
        HorizontalDivider()
    }

    /** One seed-artist row: headline + optional auto label + leading content + remove button. */
    @Composable
    private fun SeedArtistRow(seed: SeedArtist, onRemoveSeed: (name: String) -> Unit) {
        // Only auto seeds get the supporting label.
        ListItem(
            headlineContent = { SeedArtistHeadline(seed) },
            supportingContent = if (seed.isAuto) seedAutoSupporting else null,
            leadingContent = seedLeading,
            trailingContent = { SeedRemoveButton(onRemoveSeed, seed) },
        )
    }
}
