/*
 * Renders one boost as a swipeable row and ties its tap and swipe actions to the month's resolved
 * track list. The tracks load asynchronously, so both actions look up the boosted track by id when
 * called and do nothing until it is found.
 */
package com.veltabex.app.ui.screens.boosted

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember

import com.veltabex.app.data.model.BoostedTrack
import com.veltabex.app.data.model.Track

/**
 * A swipeable row for a single boost. Resolves the month's tracks so the row can
 * start playback from the boosted track or queue it next.
 */
@Composable
internal fun LazyItemScope.BoostedTrackItem(
    items: List<BoostedTrack>,
    index: Int,
    month: BoostedMonth,
    onPlayFromTrack: (List<Track>, Int) -> Unit,
    onAddTrackToQueueNext: (Track) -> Unit,
) {
    val boostedTrack = items[index]
    // Starts empty and reloads only when the month label changes.
    val tracksState = produceState(initialValue = emptyList<Track>(), key1 = month.label) {
        value = resolveTracksForMonth(month.boosts)
    }
    val onClick = remember(tracksState, boostedTrack, onPlayFromTrack) {
        {
            // Index into the resolved list, not into items: for tracks A, B, C with B boosted this
            // is 1, and it is -1 while the list is still empty.
            val actualIndex = tracksState.value.indexOfFirst { it.id == boostedTrack.trackId }
            if (actualIndex >= 0) {
                onPlayFromTrack(tracksState.value, actualIndex)
            }
        }
    }
    val onPlayNext = remember(tracksState, boostedTrack, onAddTrackToQueueNext) {
        {
            val track = tracksState.value.firstOrNull { it.id == boostedTrack.trackId }
            if (track != null) {
                onAddTrackToQueueNext(track)
            }
        }
    }
    SwipeableBoostedTrackRow(
        boostedTrack = boostedTrack,
        onClick = onClick,
        onPlayNext = onPlayNext,
    )
}
