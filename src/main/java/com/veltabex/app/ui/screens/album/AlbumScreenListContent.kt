/*
 * Builds the album screen's lazy list as a function applied to a LazyListScope. The header item
 * always comes first, then exactly one branch chosen from state values read when invoked: loading
 * wins over an error, and tracks appear only when neither applies.
 */
package com.veltabex.app.ui.screens.album

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.Track

/**
 * Content of the album screen's LazyColumn: the header, then either a loading
 * indicator, an error message or the swipeable track rows.
 */
internal class AlbumScreenListContent(
    private val album: Album,
    private val tracksState: State<List<Track>>,
    private val onPlayAlbum: (List<Track>) -> Unit,
    private val onShuffleAlbum: (List<Track>) -> Unit,
    private val onAddToQueue: (List<Track>) -> Unit,
    private val isLoadingState: State<Boolean>,
    private val errorState: State<String?>,
    private val onPlayFromTrack: (List<Track>, Int) -> Unit,
    private val onAddTrackToQueueNext: (Track) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        scope: LazyListScope
    ) {
        scope.item {
            AlbumHeader(album = album, tracksState = tracksState, onPlayAlbum = onPlayAlbum, onShuffleAlbum = onShuffleAlbum, onAddToQueue = onAddToQueue, isLoadingState = isLoadingState)
        }
        // Loading is checked first, so an error is hidden while loading is true.
        if (isLoadingState.value) {
            scope.item {
                CircularProgressIndicator()
            }
        } else if (errorState.value != null) {
            scope.item {
                Text(text = errorState.value.orEmpty())
            }
        } else {
            // Each play callback reads tracksState.value again when clicked and passes the track's
            // index in that current list, which is -1 if the track is gone.
            val tracks = tracksState.value
            // Keys by track id so rows keep their item state when the list changes; ids must be
            // unique within the list.
            scope.items(
                items = tracks,
                key = { track -> track.id }
            ) { track ->
                SwipeableTrackRow(
                    track = track,
                    onPlay = remember(tracksState, track, onPlayFromTrack) {
                        { onPlayFromTrack(tracksState.value, tracksState.value.indexOf(track)) }
                    },
                    onAddNext = remember(onAddTrackToQueueNext, track) {
                        { onAddTrackToQueueNext(track) }
                    }
                )
            }
        }
    }
}
