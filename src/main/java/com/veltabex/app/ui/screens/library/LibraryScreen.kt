/*
 * Shows the user's favourites grouped by artist, with a search field and a row of recently added
 * albums. The library loads once when the screen enters composition, and the view model's flows
 * drive the loading, error and list states. Selecting an artist replaces the whole screen with
 * that artist's album grid until back or the arrow clears the selection. Filtered and grouped
 * artists are read from view model properties when the list content is built.
 * RecentAdditionsSection, RecentAlbumCard and ArtistAlbums share one card layout and one key
 * function for albums.
 */
package com.veltabex.app.ui.screens.library

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.veltabex.app.data.model.Artist

/**
 * Favourites by artist under letter headers, with recent additions and a search field; a selected
 * artist shows that artist's albums until back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(onAlbumClick: (Album) -> Unit = IgnoreAlbumClick, viewModel: LibraryViewModel = viewModel()) {
    // The context is passed to loadLibrary, both on first load and on retry.
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val recentAlbums by viewModel.recentAlbums.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    // A non-null selected artist switches the screen to the album grid below.
    val selectedArtist by viewModel.selectedArtist.collectAsState()
    // Read so that filteredArtists and groupedArtists are taken anew when the list changes.
    viewModel.artists.collectAsState().value

    // Keyed on Unit, the load runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadLibrary(context) }

    // BackHandler is registered only while an artist is selected, so system back clears the
    // selection instead of leaving the library.
    selectedArtist?.let { artist ->
        BackHandler { viewModel.selectArtist(null) }
        ArtistAlbums(artist = artist, onBack = { viewModel.selectArtist(null) }, onAlbumClick = onAlbumClick)
        // The early return skips the search field and list, so only the album grid is drawn.
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("Library", fontWeight = FontWeight.Bold) })
        OutlinedTextField(
            value = searchQuery,
            onValueChange = viewModel::updateSearchQuery,
            placeholder = { Text("Search artists") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
        )
        // Loading takes priority over an error, and an error takes priority over the list.
        when {
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            error != null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // error is a delegated property and cannot be smart-cast after the null check, so
                // orEmpty supplies a non-null String.
                Text(error.orEmpty(), color = MaterialTheme.colorScheme.error)
                // The stored error is cleared first, then a new load starts with the same context.
                Button(onClick = {
                    viewModel.clearError()
                    viewModel.loadLibrary(context)
                }) { Text("Retry") }
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = ArtistListContent(
                    searchQuery = searchQuery,
                    recentAlbums = recentAlbums,
                    groupedArtists = viewModel.groupedArtists,
                    onAlbumClick = onAlbumClick,
                    filteredArtists = viewModel.filteredArtists,
                    onArtistClick = viewModel::selectArtist
                )
            )
        }
    }
}

/**
 * Draws one artist with an album count: 1 gives "1 album", while 0 or 4 give "0 albums" or "4
 * albums".
 */
@Composable
internal fun ArtistRow(artist: Artist, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(artist.name) },
        supportingContent = { Text(if (artist.albumCount == 1) "1 album" else "${artist.albumCount} albums") },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@Composable
internal fun RecentAdditionsSection(recentAlbums: List<Album>, onAlbumClick: (Album) -> Unit) {
    // The item builder is remembered per callback and album list, and is rebuilt only when one of
    // them changes.
    val item = remember(onAlbumClick, recentAlbums) { RecentAlbumItem(onAlbumClick, recentAlbums) }
    Column(modifier = Modifier.padding(vertical = 8.dp)) {
        Text(
            "Recent additions",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        )
        // Recent albums scroll sideways in a lazy row with 12dp gaps.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are addressed by index, and each is keyed by RecentAlbumId of its album, so
            // keys must stay unique within the list.
            items(count = recentAlbums.size, key = { RecentAlbumId(recentAlbums[it]) }) { index ->
                with(item) { invoke(index) }
            }
        }
    }
}

@Composable
internal fun RecentAlbumCard(album: Album, onClick: () -> Unit) {
    // Holds the last painter state that the onState callback reports for this card's image; it
    // starts as null.
    val imageState = remember { mutableStateOf<AsyncImagePainter.State?>(null) }
    // A fixed 120dp width makes the title and artist ellipsize at the cover's width.
    Column(modifier = Modifier.width(120.dp).clickable(onClick = onClick)) {
        AsyncImage(
            model = album.coverUrlSmall,
            contentDescription = album.title,
            onState = RecentAlbumCardImageState(imageState),
            modifier = Modifier.size(120.dp).background(MaterialTheme.colorScheme.surfaceVariant)
        )
        Text(album.title, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A full-screen grid of one artist's albums under a title bar with a back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ArtistAlbums(artist: Artist, onBack: () -> Unit, onAlbumClick: (Album) -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(artist.name, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        )
        // Adaptive columns fit as many 130dp-minimum cells as the width allows.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Uses the same key function as the recent row and the same card layout.
            items(artist.albums, key = RecentAlbumId) { album ->
                RecentAlbumCard(album = album, onClick = { onAlbumClick(album) })
            }
        }
    }
}
