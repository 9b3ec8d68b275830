/*
 * The full-screen player. It gets the AudioPlayer for the context and collects its state flows:
 * current track, playing flag, progress, elapsed time, duration and queue. Controls call player
 * methods directly. The slider seeks by fraction, and the buttons go to previous, toggle play or
 * pause, go to next, or boost the current track. Both the close icon and system back call onClose.
 * The queue list below bolds the entry equal to the current track.
 */
package com.veltabex.app.ui.screens.nowplaying

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.veltabex.app.player.AudioPlayer
import com.veltabex.app.ui.screens.album.formatDuration

/**
 * Full-screen player: the current track, a seekable progress bar with times, the transport, boost
 * and the queue.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingScreen(onClose: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the first instance returned for as long as the screen stays composed.
    val audioPlayer = remember { AudioPlayer.getInstance(context) }
    val track by audioPlayer.currentTrack.collectAsState()
    val isPlaying by audioPlayer.isPlaying.collectAsState()
    // progress feeds the slider, and currentTime and duration feed the time labels.
    val progress by audioPlayer.progress.collectAsState()
    val currentTime by audioPlayer.currentTime.collectAsState()
    val duration by audioPlayer.duration.collectAsState()
    val queue by audioPlayer.queue.collectAsState()

    // System back closes the player through the same callback as the close icon.
    BackHandler(onBack = onClose)

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("Now Playing", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Close") }
            }
        )
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // With no track the model is null, so only the surfaceVariant square is drawn.
            AsyncImage(
                model = track?.albumCoverUrl,
                contentDescription = null,
                modifier = Modifier.size(200.dp).background(MaterialTheme.colorScheme.surfaceVariant)
            )
            // The title falls back to "Nothing playing", and the artist and album lines are
            // omitted when there is no track.
            Text(track?.title ?: "Nothing playing", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            track?.let {
                Text(it.artist, style = MaterialTheme.typography.titleMedium)
                Text(it.albumTitle, style = MaterialTheme.typography.bodyMedium)
            }
            // The slider's default range is 0 to 1, so progress is a fraction. Every drag change
            // seeks immediately, not only on release.
            Slider(value = progress, onValueChange = audioPlayer::seekToProgress, modifier = Modifier.fillMaxWidth())
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Integer division drops the milliseconds before formatting, for example 125900
                // becomes 125 seconds. Duration is treated the same way.
                Text(formatDuration((currentTime / 1000).toInt()), style = MaterialTheme.typography.labelSmall)
                Text(formatDuration((duration / 1000).toInt()), style = MaterialTheme.typography.labelSmall)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = audioPlayer::playPrevious) { Icon(Icons.Default.SkipPrevious, contentDescription = "Previous") }
                // One button toggles playback, and both its icon and its accessibility text follow
                // isPlaying.
                IconButton(onClick = audioPlayer::togglePlayPause) {
                    Icon(
                        if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play"
                    )
                }
                IconButton(onClick = audioPlayer::playNext) { Icon(Icons.Default.SkipNext, contentDescription = "Next") }
                // Boost is disabled while no track is loaded.
                IconButton(onClick = audioPlayer::boostCurrentTrack, enabled = track != null) {
                    Icon(Icons.Default.Bolt, contentDescription = "Boost")
                }
            }
        }
        Text(
            "Queue",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The queue has no item keys, so rows are tracked by position. Every queued entry
            // equal to the current track, by the == operator, is drawn in bold, including
            // duplicates.
            items(queue) { queued ->
                ListItem(
                    headlineContent = {
                        Text(queued.title, fontWeight = if (queued == track) FontWeight.Bold else FontWeight.Normal)
                    },
                    supportingContent = { Text(queued.artist) }
                )
            }
        }
    }
}
