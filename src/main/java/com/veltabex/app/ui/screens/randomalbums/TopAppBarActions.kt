/*
 * Supplies the top app bar's action content, which is an album-count badge and a shuffle button,
 * both driven by the current album list state. Reading allAlbums.value inside the composable
 * invoke lets recomposition follow changes to the list. An empty list hides the badge and disables
 * shuffle. The shuffle button hands its work to the view model.
 */
package com.veltabex.app.ui.screens.randomalbums

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltabex.app.data.model.Album

class TopAppBarActions(
    private val allAlbums: State<List<Album>>,
    private val viewModel: RandomAlbumsViewModel
) {
    /**
     * As a RowScope extension operator, it is called as instance() from within a row scope, and
     * its children are placed in that row.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (allAlbums.value.isNotEmpty()) {
            Surface(
                modifier = Modifier.padding(end = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.secondaryContainer
            ) {
                // The label is the list size plus a suffix, so a list of 12 albums reads "12
                // albums".
                Text(
                    text = "${allAlbums.value.size} albums",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 12.sp
                )
            }
        }

        // Enabled only while albums exist, so shuffleAlbums is never triggered from here on an
        // empty list.
        IconButton(
            onClick = { viewModel.shuffleAlbums() },
            enabled = allAlbums.value.isNotEmpty()
        ) {
            Icon(
                Icons.Filled.Shuffle,
                contentDescription = "Shuffle"
            )
        }
    }
}
