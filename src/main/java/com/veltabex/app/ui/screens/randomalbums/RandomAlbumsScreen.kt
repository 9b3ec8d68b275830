/*
 * Shows the view model's shuffled albums as an adaptive grid of cover cards under a top bar. While
 * a load runs it shows a spinner, and after a failure it shows the error text with a Retry button.
 * The composable collects four StateFlows from RandomAlbumsViewModel and starts the library load
 * once, when it first enters composition. Each card gets a click action built from onAlbumClick
 * and its album, and the extra top-bar actions get the unshuffled list as a State together with
 * the view model.
 */
package com.veltabex.app.ui.screens.randomalbums

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.veltabex.app.data.model.Album

/**
 * The favourite albums in random order, as a grid of cards; Shuffle deals them again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RandomAlbumsScreen(
    onNowPlaying: (() -> Unit)? = null,
    onAlbumClick: (Album) -> Unit = RandomAlbumsScreenAlbumClick,
    viewModel: RandomAlbumsViewModel = viewModel()
) {
    val context = LocalContext.current
    // Kept as a State object rather than unwrapped with by. The State returned by collectAsState
    // is the same object across recompositions, so the remember below keeps one TopAppBarActions
    // instead of building a new one each time the list changes.
    val allAlbums = viewModel.allAlbums.collectAsState()
    val albums by viewModel.albums.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // Remembered per view model and context, so one action object serves both the first load and
    // the Retry button.
    val loadLibrary = remember(viewModel, context) { LoadLibraryAction(viewModel, context) }
    val actions = remember(allAlbums, viewModel) { TopAppBarActions(allAlbums, viewModel) }

    // Keyed on Unit, so it runs when the screen enters composition and not again on recomposition.
    LaunchedEffect(Unit) { loadLibrary() }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Random", fontWeight = FontWeight.Bold) },
            actions = {
                if (onNowPlaying != null) {
                    IconButton(onClick = onNowPlaying) {
                        Icon(Icons.Default.GraphicEq, contentDescription = "Now Playing")
                    }
                }
                with(actions) { invoke() }
            }
        )
        // Loading is checked before the error, and the error before the grid. While a retry runs,
        // the spinner replaces the error view.
        when {
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            error != null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // error is a delegated property, which the compiler cannot smart-cast, so orEmpty
                // is needed even though this branch only runs when error is not null.
                Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
                // Retry reuses the same remembered action that the LaunchedEffect ran.
                Button(onClick = loadLibrary) { Text("Retry") }
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                contentPadding = PaddingValues(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The grid fits as many columns of at least 150 dp as the width allows. For
                // example, a 360 dp screen minus 8 dp padding per side leaves 344 dp, and (344 +
                // 8) / (150 + 8) gives 2 columns. Items are keyed by album id, so a shuffle moves
                // existing items instead of rebinding cards by position. Duplicate ids in one list
                // make the lazy grid throw.
                items(albums, key = { it.id }) { album ->
                    AlbumCard(album = album, onClick = AlbumClickAction(onAlbumClick, album))
                }
            }
        }
    }
}

@Composable
private fun AlbumCard(album: Album, onClick: () -> Unit = AlbumCardAction) {
    // Remembered per card, so it survives recomposition but starts again at Empty when the card
    // leaves the grid and comes back.
    val imageState: MutableState<AsyncImagePainter.State> = remember { mutableStateOf(AsyncImagePainter.State.Empty) }
    Column(modifier = Modifier.clickable(onClick = onClick)) {
        // aspectRatio(1f) after fillMaxWidth makes the cover a square as wide as its cell. The
        // surfaceVariant background shows wherever no image has been drawn.
        AsyncImage(
            model = album.coverUrl,
            contentDescription = album.title,
            onState = AlbumCardImageStateListener(imageState),
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(MaterialTheme.colorScheme.surfaceVariant)
        )
        // Title and artist are each held to one line with an ellipsis, so cards differ in height
        // only by the Hi-Res line.
        Text(album.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (album.isHiRes) {
            Text("Hi-Res", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}
