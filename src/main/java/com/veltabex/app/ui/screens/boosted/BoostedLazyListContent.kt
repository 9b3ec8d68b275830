/*
 * Turns the current list of BoostedMonth groups into lazy-list entries: for each month, a sticky
 * header followed by that month's boosts. It serves as the LazyListScope content function and only
 * forwards the play and queue callbacks to the header and row composables.
 */
package com.veltabex.app.ui.screens.boosted

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.veltabex.app.data.model.Track

/**
 * LazyColumn content for BoostedScreen: a sticky header per month label,
 * followed by that month's boosted tracks.
 */
internal class BoostedLazyListContent(
    private val groupedBoosts: State<List<BoostedMonth>>,
    private val onPlayTracks: (List<Track>) -> Unit,
    private val onPlayFromTrack: (List<Track>, Int) -> Unit,
    private val onAddTrackToQueueNext: (Track) -> Unit,
) : Function1<LazyListScope, Unit> {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        // The State is read when the content is built, so the entries follow whatever grouping it
        // holds at that moment.
        for (month in groupedBoosts.value) {
            // Lazy-list keys must be unique across the whole list, so month labels must not
            // repeat.
            scope.stickyHeader(key = month.label) {
                MonthStickyHeader(month, onPlayTracks)
            }
            val trackList = month.boosts
            // Rows are keyed by timestamp, so two boosts with equal boostedAtMs would share a key;
            // indexOf returns the first equal element, so a month's third boost gets index 2.
            scope.items(
                items = trackList,
                key = { boost -> boost.boostedAtMs },
            ) { boost ->
                BoostedTrackItem(
                    items = trackList,
                    index = trackList.indexOf(boost),
                    month = month,
                    onPlayFromTrack = onPlayFromTrack,
                    onAddTrackToQueueNext = onAddTrackToQueueNext,
                )
            }
        }
    }
}
