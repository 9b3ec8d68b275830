/*
 * Top-level composable that shows one of three views, checked in order: the full-screen Now
 * Playing screen, the detail view of a selected album, or a Scaffold with the bottom tab bar and
 * the current tab. Navigation is plain remembered state. The tabs set currentScreen, album taps
 * inside the tab screens set selectedAlbum, and the bar below the content sets showNowPlaying.
 * Album and Boosted actions go to the shared AudioPlayer, whose currentTrack decides whether that
 * bar appears. The French Press tab follows a setting read from SettingsRepository, and the login
 * flag controls whether any tab or the bar itself is shown.
 */
package com.veltabex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.repository.SettingsRepository
import com.veltabex.app.player.AudioPlayer
import com.veltabex.app.ui.components.NowPlayingBar
import com.veltabex.app.ui.screens.LoginScreen
import com.veltabex.app.ui.screens.album.AlbumScreen
import com.veltabex.app.ui.screens.boosted.BoostedScreen
import com.veltabex.app.ui.screens.frenchpress.FrenchPressScreen
import com.veltabex.app.ui.screens.library.LibraryScreen
import com.veltabex.app.ui.screens.nowplaying.NowPlayingScreen
import com.veltabex.app.ui.screens.randomalbums.RandomAlbumsScreen
import com.veltabex.app.ui.screens.settings.SettingsScreen

@Composable
fun KubusApp() {
    // Read once on first composition. Later changes to the login state in VeltabexAPI are not
    // observed here, so only onLoginSuccess flips this to true.
    var isLoggedIn by remember { mutableStateOf(VeltabexAPI.shared.isLoggedIn) }
    // Held with remember rather than rememberSaveable, so every new composition starts again on
    // Random Albums.
    var currentScreen by remember { mutableStateOf(Screen.RandomAlbums) }
    var showNowPlaying by remember { mutableStateOf(false) }
    // While this is non-null, the album detail view replaces the tabs. Its back action sets it to
    // null again, which brings the tabs back.
    var selectedAlbum by remember { mutableStateOf<Album?>(null) }
    val context = LocalContext.current
    // Remembered so the same player handle is reused across recompositions instead of being looked
    // up on every pass.
    val audioPlayer = remember { AudioPlayer.getInstance(context) }
    // This is used only to show or hide the now playing bar at the bottom; a null track hides it.
    val currentTrack by audioPlayer.currentTrack.collectAsState()
    
    // Get settings
    val settingsRepository = remember { SettingsRepository.getInstance(context) }
    // Until the settings flow emits, the French Press tab is assumed enabled. A disabled setting
    // can therefore show the tab briefly at startup.
    val showFrenchPress by settingsRepository.showFrenchPress.collectAsState(initial = true)

    // Reset to Random Albums when French Press is disabled while active
    LaunchedEffect(showFrenchPress) {
        // The screen changes only when French Press is the tab in use. Other tabs stay selected
        // when the setting flips, and turning the setting back on does not switch to French Press.
        if (!showFrenchPress && currentScreen == Screen.FrenchPress) {
            currentScreen = Screen.RandomAlbums
        }
    }

    // Now Playing takes precedence over both album detail and the tabs. Closing it returns to
    // whichever of those was showing, because selectedAlbum and currentScreen are kept.
    if (showNowPlaying) {
        // Closing only clears the flag. Queue and playback state sit in AudioPlayer, and nothing
        // here resets them.
        NowPlayingScreen(onClose = { showNowPlaying = false })
        return
    }

    // Full-screen album detail view (hides bottom bar)
    selectedAlbum?.let { album ->
        AlbumScreen(
            album = album,
            onBack = { selectedAlbum = null },
            onPlayAlbum = { tracks -> audioPlayer.playAlbum(tracks) },
            onShufflePlay = { tracks -> audioPlayer.shuffleAndPlay(tracks) },
            onAddToQueue = { tracks -> audioPlayer.addAllToQueue(tracks) },
            onAddNext = { track -> audioPlayer.addToQueueNext(track) },
            onTrackClick = { tracks, startIndex -> audioPlayer.playAlbum(tracks, startIndex) }
        )
        // Returning early removes the Scaffold and the tab screens from composition. Any state
        // they remember is discarded and rebuilt when the album is closed.
        return
    }

    // This is reached only when neither Now Playing nor an album is open.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (isLoggedIn) {
                // Each item marks itself selected by comparing against currentScreen, so at most
                // one is highlighted. None is highlighted when currentScreen is FrenchPress while
                // that item is hidden.
                NavigationBar {
                    NavigationBarItem(
                        icon = { Icon(Icons.Default.Shuffle, contentDescription = null) },
                        label = { Text("Random") },
                        selected = currentScreen == Screen.RandomAlbums,
                        onClick = { currentScreen = Screen.RandomAlbums }
                    )
                    NavigationBarItem(
                        icon = { Icon(Icons.Default.MusicNote, contentDescription = null) },
                        label = { Text("Library") },
                        selected = currentScreen == Screen.Library,
                        onClick = { currentScreen = Screen.Library }
                    )
                    // The item's position between Library and Boosted is fixed. Hiding it removes
                    // the slot rather than leaving a gap.
                    if (showFrenchPress) {
                        NavigationBarItem(
                            icon = { Icon(Icons.Default.LocalCafe, contentDescription = null) },
                            label = { Text("French Press") },
                            selected = currentScreen == Screen.FrenchPress,
                            onClick = { currentScreen = Screen.FrenchPress }
                        )
                    }
                    NavigationBarItem(
                        icon = { Icon(Icons.Default.Bolt, contentDescription = null) },
                        label = { Text("Boosted") },
                        selected = currentScreen == Screen.Boosted,
                        onClick = { currentScreen = Screen.Boosted }
                    )
                    NavigationBarItem(
                        icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                        label = { Text("Settings") },
                        selected = currentScreen == Screen.Settings,
                        onClick = { currentScreen = Screen.Settings }
                    )
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Main content
            Box(modifier = Modifier.weight(1f)) {
                // While logged out, the bottom bar is also hidden, so no tab can be selected and
                // the login screen fills the content area.
                if (!isLoggedIn) {
                    // Setting the flag brings in the bar and the tab content on the next
                    // recomposition. currentScreen is left alone, so the first tab shown is
                    // whatever it already held, Random Albums by default.
                    LoginScreen(onLoginSuccess = { isLoggedIn = true })
                } else {
                    when (currentScreen) {
                        // The three album-browsing tabs all send a tapped album into
                        // selectedAlbum, which swaps in AlbumScreen on the next recomposition.
                        Screen.RandomAlbums -> RandomAlbumsScreen(
                            onNowPlaying = null,
                            onAlbumClick = { album -> selectedAlbum = album }
                        )
                        Screen.Library -> LibraryScreen(
                            onAlbumClick = { album -> selectedAlbum = album }
                        )
                        Screen.FrenchPress -> {
                            // The screen can still be FrenchPress for the frame between the
                            // setting turning off and the LaunchedEffect resetting it. This guard
                            // renders an empty box for that frame instead of the disabled screen.
                            if (showFrenchPress) {
                                FrenchPressScreen(
                                    onAlbumClick = { album -> selectedAlbum = album }
                                )
                            }
                        }
                        // Boosted hands tracks straight to the player rather than opening an
                        // album, so selectedAlbum is never set from here.
                        Screen.Boosted -> BoostedScreen(
                            onPlayTracks = { tracks -> audioPlayer.playAlbum(tracks) },
                            onTrackClick = { tracks, startIndex -> audioPlayer.playAlbum(tracks, startIndex) },
                            onAddNext = { track -> audioPlayer.addToQueueNext(track) }
                        )
                        // SettingsScreen gets no callbacks, so it cannot change navigation from
                        // here. A change it makes to showFrenchPress reaches this function only
                        // through the collected flow.
                        Screen.Settings -> SettingsScreen()
                        else -> { }
                    }
                }
            }

            // Now Playing bar
            if (currentTrack != null) {
                // The bar sits below the weighted content Box, so the content shrinks to make room
                // once any track is current.
                NowPlayingBar(
                    onTapped = { showNowPlaying = true }
                )
            }
        }
    }
}
