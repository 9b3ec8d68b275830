package com.veltabex.app.ui.screens.boosted

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier

import com.veltabex.app.data.model.Track

/**
 * Sticky section header for a [BoostedMonth]. Resolves the month's tracks,
 * keyed on [BoostedMonth.label], and hands them to the header content.
 */
@Composable
internal fun LazyItemScope.MonthStickyHeader(
    month: BoostedMonth,
    onPlayTracks: (List<Track>) -> Unit,
) {
    // Empty until resolution finishes. Keyed on the label and the boosts, so a new boost under the
    // same label is resolved too.
    val tracksState = produceState(initialValue = emptyList<Track>(), key1 = month.label, key2 = month.boosts) {
        value = resolveTracksForMonth(month.boosts)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        // Receives the State itself, not its value, so the content reads the resolved list when it
        // needs it.
        BoostedMonthContent(month = month, tracksState = tracksState, onPlayTracks = onPlayTracks)
    }
}
