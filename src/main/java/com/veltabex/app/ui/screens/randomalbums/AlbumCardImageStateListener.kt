package com.veltabex.app.ui.screens.randomalbums

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

// Stores the latest painter state reported for the album cover image.
internal class AlbumCardImageStateListener(private val imageState: MutableState<AsyncImagePainter.State>) : (AsyncImagePainter.State) -> Unit {
    /**
     * Each call overwrites the previous value, so only the latest painter state is kept, and
     * readers of the state recompose.
     */
    override fun invoke(state: AsyncImagePainter.State) {
        imageState.value = state
    }
}
