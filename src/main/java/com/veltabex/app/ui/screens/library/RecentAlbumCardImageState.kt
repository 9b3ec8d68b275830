package com.veltabex.app.ui.screens.library

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/**
 * Stores the latest image painter state of a recent album card.
 */
internal class RecentAlbumCardImageState(private val imageState: MutableState<AsyncImagePainter.State?>) : (AsyncImagePainter.State) -> Unit {
    /**
     * Keeps only the newest painter state; each call overwrites the last and notifies readers of
     * the state.
     */
    override fun invoke(state: AsyncImagePainter.State) {
        imageState.value = state
    }
}
