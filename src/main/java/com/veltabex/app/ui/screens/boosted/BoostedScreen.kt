/*
 * Lists the user's boosted tracks grouped by month, newest first, and hands them to the player.
 * The screen collects the view model's grouped months as Compose state and shows an empty-state
 * message until that list has entries, then builds a lazy column from the state and three
 * callbacks. resolveTracksForMonth turns a month's boosts into Tracks in the same order.
 * BoostedMonthContent draws each month header with a play button, and SwipeableBoostedTrackRow
 * draws each boost row with tap and swipe actions.
 */
package com.veltabex.app.ui.screens.boosted

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.veltabex.app.data.model.BoostedTrack
import com.veltabex.app.data.model.Track
import com.veltabex.app.ui.screens.album.SwipeToPlayNext

/**
 * One month's boosts under its "Month Year" label, newest first.
 */
data class BoostedMonth(val label: String, val boosts: List<BoostedTrack>)

/**
 * Boosted tracks grouped by month, newest first; a month or a row hands its tracks to the player.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoostedScreen(
    onPlayTracks: (List<Track>) -> Unit,
    onTrackClick: (List<Track>, Int) -> Unit,
    onAddNext: (Track) -> Unit,
    viewModel: BoostedViewModel = viewModel()
) {
    /**
     * Until the flow first emits, the value is the empty initial list, so the empty-state message
     * is what the screen shows first.
     */
    val groupedBoosts = viewModel.groupedBoosts.collectAsState(initial = emptyList())
    /**
     * The title lambda is a single object property, so the top bar gets the same instance on every
     * recomposition.
     */
    Scaffold(topBar = { TopAppBar(title = BoostedScreenSingletons.title) }) { innerPadding ->
        if (groupedBoosts.value.isEmpty()) {
            // Applying innerPadding keeps the message clear of the top app bar, and the lazy
            // column below uses it the same way.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text("No boosted tracks yet. Boost a track from Now Playing.")
            }
        } else {
            // The State object itself is passed, not its value, so the list content reads the
            // current grouping when it is built.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                content = BoostedLazyListContent(groupedBoosts, onPlayTracks, onTrackClick, onAddNext)
            )
        }
    }
}

/**
 * A month's boosts as Tracks for the player, in the month's order.
 */
internal fun resolveTracksForMonth(boosts: List<BoostedTrack>): List<Track> = boosts.map { boost ->
    Track(
        id = boost.trackId,
        title = boost.trackTitle,
        artist = boost.artist,
        albumTitle = boost.albumTitle,
        albumCoverUrl = boost.albumCoverUrl,
        isHiRes = boost.isHiRes
    )
}

/**
 * Draws one month's header: the bold label, a track count, and a button that plays the month's
 * tracks.
 */
@Composable
internal fun BoostedMonthContent(month: BoostedMonth, tracksState: State<List<Track>>, onPlayTracks: (List<Track>) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(month.label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The count comes from month.boosts, not from tracksState. For example, 1 shows "1
            // track", and 0 or 3 show "0 tracks" or "3 tracks".
            Text(if (month.boosts.size == 1) "1 track" else "${month.boosts.size} tracks", style = MaterialTheme.typography.bodySmall)
        }
        // tracksState is read only when the button is tapped, so the tap plays whatever list is
        // current then. An empty list makes the tap do nothing.
        IconButton(onClick = { if (tracksState.value.isNotEmpty()) onPlayTracks(tracksState.value) }) {
            // The accessibility text reads "Play" followed by the month label.
            Icon(Icons.Default.PlayArrow, contentDescription = "Play ${month.label}")
        }
    }
}

/**
 * A tap plays from this boost; a swipe to the end queues it next.
 */
@Composable
internal fun SwipeableBoostedTrackRow(boostedTrack: BoostedTrack, onClick: () -> Unit, onPlayNext: () -> Unit) {
    // The row is the body of SwipeToPlayNext, which receives onPlayNext unchanged.
    SwipeToPlayNext(onPlayNext = onPlayNext) {
        // The trailing slot is null for tracks that are not hi-res, so no empty badge space is
        // laid out. The clickable modifier covers the whole item.
        ListItem(
            leadingContent = {
                AsyncImage(
                    model = boostedTrack.albumCoverUrl,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp).background(MaterialTheme.colorScheme.surfaceVariant)
                )
            },
            headlineContent = { Text(boostedTrack.trackTitle, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            supportingContent = {
                Text("${boostedTrack.artist} · ${boostedTrack.albumTitle}", maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            trailingContent = if (boostedTrack.isHiRes) {
                { Text("Hi-Res", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary) }
            } else null,
            modifier = Modifier.clickable(onClick = onClick)
        )
    }
}
