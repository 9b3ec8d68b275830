/*
 * Builds the top-bar action row: it first calls RssStatusIndicator with the current RSS status,
 * then adds three icon buttons for toggling unmatched items, opening the seed sheet and
 * refreshing. The composable reads State values, so each recomposition shows current data. The
 * unmatched and refresh taps go to the view model, while the seed tap sets the shared
 * showSeedSheet flag.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.veltabex.app.data.repository.SeedArtist

internal class FrenchPressTopBarActions(
    private val showSeedSheet: MutableState<Boolean>,
    private val rssStatus: State<RssStatus>,
    private val viewModel: FrenchPressViewModel,
    private val showUnmatched: State<Boolean>,
    private val seeds: State<List<SeedArtist>>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        RssStatusIndicator(rssStatus.value)
        IconButton(
            onClick = ToggleUnmatchedAction(viewModel),
            content = { UnmatchedToggleIcon(showUnmatched)() },
        )
        // The handler is remembered with showSeedSheet as its key, so recompositions reuse one
        // instance until the state object changes.
        IconButton(
            onClick = remember(showSeedSheet) { ShowSeedSheetAction(showSeedSheet) },
            content = { SeedBadgedBox(seeds)() },
        )
        IconButton(
            onClick = RefreshAction(viewModel),
            content = {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Refresh",
                )
            },
        )
    }
}
