package com.veltabex.app.ui.screens.library

import androidx.compose.runtime.Composable
import com.veltabex.app.data.model.Artist

/**
 * `items(...)` body for an artist row at the given index. Closes
 * over the per-letter `artists` list and the global `onArtistClick`, looks
 * up the `Artist` by local index, and pins the click callback to that
 * artist via [ArtistClick].
 */
internal class ArtistItemContent(
    private val items: List<Artist>,
    private val onArtistClick: (Artist) -> Unit,
) {

    @Composable
    operator fun invoke(i: Int) {
        // i is local to this letter's list. For example, index 0 of the "B" group is its first
        // artist, not the list's first row.
        val artist = items[i]
        ArtistRow(artist, ArtistClick(onArtistClick, artist))
    }
}
