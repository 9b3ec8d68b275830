/*
 * Compact player bar that shows the current track from AudioPlayer's flows. It collects track,
 * play state and progress, and draws nothing while no track is set. Its buttons call AudioPlayer
 * methods directly, and a tap anywhere else on the bar calls onTapped.
 */
package com.veltabex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.veltabex.app.player.AudioPlayer

/**
 * The current track under the tabs: cover, title, artist, progress and the transport buttons. A
 * tap elsewhere on the bar opens Now Playing.
 */
@Composable
fun NowPlayingBar(onTapped: () -> Unit) {
    val context = LocalContext.current
    val audioPlayer = remember { AudioPlayer.getInstance(context) }
    val track by audioPlayer.currentTrack.collectAsState()
    val isPlaying by audioPlayer.isPlaying.collectAsState()
    val progress by audioPlayer.progress.collectAsState()
    // The return comes after the flows are collected, so the bar appears as soon as a track is
    // set.
    val current = track ?: return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onTapped)
    ) {
        // Progress is passed as a lambda so a new value redraws only the indicator. The value is
        // expected in the range 0..1.
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = current.albumCoverUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp).background(MaterialTheme.colorScheme.surface)
            )
            // weight(1f) gives the text column whatever space the fixed-size cover and buttons
            // leave, and long titles end with an ellipsis.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(current.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(current.artist, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = audioPlayer::playPrevious, content = ComposableSingletons.NowPlayingBarIcons.previousIcon)
            // The icon and its description both follow isPlaying, so screen readers hear the
            // action a tap will take.
            IconButton(onClick = audioPlayer::togglePlayPause) {
                Icon(
                    if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play"
                )
            }
            IconButton(onClick = audioPlayer::playNext, content = ComposableSingletons.NowPlayingBarIcons.nextIcon)
            IconButton(onClick = audioPlayer::stop, content = ComposableSingletons.NowPlayingBarIcons.stopIcon)
        }
    }
}
