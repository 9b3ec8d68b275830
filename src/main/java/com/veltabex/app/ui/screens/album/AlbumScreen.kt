/*
 * Full-screen album view that loads the album's tracks by id and shows a header with the cover,
 * details and album-wide buttons, followed by a track list with tap-to-play and swipe-to-queue
 * rows. Tracks, loading and error live in three State objects keyed on album.id. They are passed
 * on as State, so the header reads their current values when it recomposes. Both the system back
 * gesture and the top bar arrow call onBack. formatDuration turns a track's seconds into minutes
 * and seconds.
 */
package com.veltabex.app.ui.screens.album

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.Track

/**
 * Full-screen album detail: the header and the album's tracks from VeltabexAPI.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumScreen(
    album: Album,
    onBack: () -> Unit,
    onPlayAlbum: (List<Track>) -> Unit,
    onShufflePlay: (List<Track>) -> Unit,
    onAddToQueue: (List<Track>) -> Unit,
    onAddNext: (Track) -> Unit,
    onTrackClick: (List<Track>, Int) -> Unit
) {
    // Keyed on album.id, so opening another album resets tracks, loading and error instead of
    // showing the previous album's list.
    val tracksState = remember(album.id) { mutableStateOf(emptyList<Track>()) }
    val isLoadingState = remember(album.id) { mutableStateOf(true) }
    val errorState = remember(album.id) { mutableStateOf<String?>(null) }

    // The load restarts when album.id changes and is cancelled if the screen leaves composition
    // mid-load.
    LaunchedEffect(album.id) {
        try {
            tracksState.value = VeltabexAPI.shared.fetchAlbumTracks(album.id)
        } catch (e: Exception) {
            // On failure the tracks stay empty, which also keeps the header buttons disabled.
            errorState.value = e.message ?: "Failed to load tracks"
        } finally {
            // finally clears loading after both success and failure.
            isLoadingState.value = false
        }
    }
    // Handling back here makes the system gesture close the album rather than leave the screen
    // behind it.
    BackHandler(onBack = onBack)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(album.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            content = AlbumScreenListContent(
                album, tracksState, onPlayAlbum, onShufflePlay, onAddToQueue,
                isLoadingState, errorState, onTrackClick, onAddNext
            )
        )
    }
}

@Composable
internal fun AlbumHeader(
    album: Album,
    tracksState: State<List<Track>>,
    onPlayAlbum: (List<Track>) -> Unit,
    onShuffleAlbum: (List<Track>) -> Unit,
    onAddToQueue: (List<Track>) -> Unit,
    isLoadingState: State<Boolean>
) {
    val tracks = tracksState.value
    // The buttons stay disabled while loading and when the album has no tracks, so these callbacks
    // never get an empty list from here.
    val enabled = !isLoadingState.value && tracks.isNotEmpty()
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            AsyncImage(
                model = album.coverUrlLarge,
                contentDescription = album.title,
                modifier = Modifier.size(140.dp).background(MaterialTheme.colorScheme.surfaceVariant)
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(album.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(album.artist, style = MaterialTheme.typography.titleMedium)
                // take(4) keeps the leading year of a date such as 2019-05-10, and a shorter
                // string is shown whole.
                album.releaseDate?.let { Text(it.take(4), style = MaterialTheme.typography.bodySmall) }
                // The count comes from the album model rather than the loaded list, so it shows
                // before the tracks arrive.
                Text("${album.tracksCount} tracks", style = MaterialTheme.typography.bodySmall)
                if (album.isHiRes) {
                    Text("Hi-Res", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { onPlayAlbum(tracks) }, enabled = enabled) { Text("Play") }
            OutlinedButton(onClick = { onShuffleAlbum(tracks) }, enabled = enabled) { Text("Shuffle") }
            OutlinedButton(onClick = { onAddToQueue(tracks) }, enabled = enabled) { Text("Add to queue") }
        }
    }
}

/**
 * A tap plays from this track; a swipe to the end queues it next.
 */
@Composable
internal fun SwipeableTrackRow(track: Track, onPlay: () -> Unit, onAddNext: () -> Unit) {
    // The swipe wrapper supplies the gesture and its background, while the click on ListItem plays
    // the track.
    SwipeToPlayNext(onPlayNext = onAddNext) {
        ListItem(
            leadingContent = { Text(track.trackNumber.toString(), style = MaterialTheme.typography.bodyMedium) },
            headlineContent = { Text(track.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            supportingContent = { Text(track.artist, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            trailingContent = { Text(formatDuration(track.duration)) },
            modifier = Modifier.clickable(onClick = onPlay)
        )
    }
}

/**
 * A row that a swipe to the end queues next; it springs back rather than leaving.
 */
@Composable
internal fun SwipeToPlayNext(onPlayNext: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // Returning false rejects every state change, so the row never stays dismissed and springs
    // back. onPlayNext runs from inside this confirmation callback.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value == SwipeToDismissBoxValue.StartToEnd) onPlayNext()
            false
        }
    )
    SwipeToDismissBox(
        state = dismissState,
        enableDismissFromEndToStart = false,
        backgroundContent = {
            Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primaryContainer).padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = "Play next")
            }
        },
        content = content
    )
}

/**
 * Integer division and remainder give minutes and zero-padded seconds. For example, 245 becomes
 * 4:05, and 3725 becomes 62:05 because hours are not split out.
 */
internal fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
