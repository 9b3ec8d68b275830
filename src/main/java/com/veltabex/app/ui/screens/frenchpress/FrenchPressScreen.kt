/*
 * Shows album picks drawn from French music press sources and from artists similar to a set of
 * seed artists, each paired with an album match. The view model supplies several state flows: load
 * status, the unmatched toggle, seeds, filtered picks, selected sources and loading. The screen
 * collects these flows and renders a scrollable row of source filter chips above a grid of pick
 * cards, or a spinner or message when there are no picks. Top bar actions and the seed sheet share
 * a local show-sheet flag. The sheet adds seeds through addSeed and removes them by name through
 * removeSeed. RssStatus describes the last load and RssStatusIndicator renders it.
 */
package com.veltabex.app.ui.screens.frenchpress

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.FrenchMusicSource
import com.veltabex.app.data.model.MatchedPick
import com.veltabex.app.data.repository.SeedArtist

/**
 * Where the last load of picks stands.
 */
sealed class RssStatus {
    /**
     * No load has happened yet; the indicator draws nothing for this state.
     */
    data object Idle : RssStatus()
    data object Loading : RssStatus()
    /**
     * Holds two counts that the indicator prints as "rssCount RSS · similarCount similar".
     */
    data class Success(val rssCount: Int, val similarCount: Int) : RssStatus()
    /**
     * The message appears only as the error icon's content description.
     */
    data class Error(val message: String) : RssStatus()
}

/**
 * Picks from the French music press and from artists similar to the seeds, each matched to an
 * album; a matched pick opens the Album screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FrenchPressScreen(onAlbumClick: (Album) -> Unit = FrenchPressAlbumClick, viewModel: FrenchPressViewModel = viewModel()) {
    // The flag is kept in local remembered state, not the view model, so it resets when the screen
    // leaves composition. The MutableState object is shared: the top bar actions get it, and the
    // sheet's dismiss callback sets it back to false.
    val showSeedSheet = remember { mutableStateOf(false) }
    // This and the next two are kept as State objects rather than delegated values because they
    // are passed on to the top bar actions as states.
    val rssStatus = viewModel.rssStatus.collectAsState()
    val showUnmatched = viewModel.showUnmatched.collectAsState()
    val seeds = viewModel.seeds.collectAsState()
    // These three use delegation, so each read inside the layout is a plain value that recomposes
    // the screen on change.
    val filteredPicks by viewModel.filteredPicks.collectAsState()
    val selectedSources by viewModel.selectedSources.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // The action is keyed on the view model, so every chip's onClick reuses one instance until the
    // view model changes.
    val toggleSource = remember(viewModel) { ToggleSourceAction(viewModel) }

    // The actions slot builds its content with FrenchPressTopBarActions and then invokes the
    // result with the app bar's RowScope receiver.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("French Press", fontWeight = FontWeight.Bold) },
                actions = { FrenchPressTopBarActions(showSeedSheet, rssStatus, viewModel, showUnmatched, seeds)(this) }
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Horizontal scrolling lets the chips extend past the screen width instead of being
            // squeezed.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The "All" chip compares sizes, not members: it shows as selected when the count
                // of selected sources equals the number of FrenchMusicSource entries.
                FilterChip(
                    selected = selectedSources.size == FrenchMusicSource.entries.size,
                    onClick = SelectAllSourcesAction(viewModel),
                    label = { Text("All") }
                )
                // There is one chip per enum entry, in declaration order.
                for (source in FrenchMusicSource.entries) {
                    // Each chip takes its label colour from its source, and its selected
                    // background is the same colour at 30% alpha.
                    FilterChip(
                        selected = source in selectedSources,
                        onClick = { toggleSource(source) },
                        label = { Text(source.displayName) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = source.color.copy(alpha = 0.3f),
                            labelColor = source.color
                        )
                    )
                }
            }
            when {
                // The spinner appears only when nothing is on screen yet. During a reload with
                // picks already listed, the grid stays visible.
                isLoading && filteredPicks.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // This branch covers the case where loading has finished, or never started, and no
                // picks pass the filter.
                filteredPicks.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No picks to show") }
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(160.dp),
                    contentPadding = PaddingValues(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Grid keys must be unique. requireNotNull throws if MatchedPickId returns
                    // null for a pick, which stops composition.
                    items(filteredPicks, key = { requireNotNull(MatchedPickId(it)) }) { matched ->
                        PickCard(matched, onAlbumClick)
                    }
                }
            }
        }
    }

    // The sheet is composed outside the Scaffold and stays on top of the screen while the flag is
    // true.
    if (showSeedSheet.value) {
        // The seed list is read here, so SeedSheet recomposes whenever the seeds flow emits.
        SeedSheet(seeds.value, viewModel, onDismiss = { showSeedSheet.value = false })
    }
}

/**
 * Draws one pick as a card: the cover if an album matched, then artist, album title, coloured
 * source name, a seed hint, a description, and a status line.
 */
@Composable
private fun PickCard(matched: MatchedPick, onAlbumClick: (Album) -> Unit) {
    val pick = matched.pick
    val album = matched.album
    // The card is disabled when there is no album, so an unmatched pick cannot be tapped. The let
    // passes the album on only when it is non-null.
    Card(onClick = { album?.let(onAlbumClick) }, enabled = album != null) {
        Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            if (album != null) {
                AsyncImage(
                    model = album.coverUrlSmall,
                    contentDescription = album.title,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(MaterialTheme.colorScheme.surfaceVariant)
                )
            }
            Text(pick.artist, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank album title is skipped entirely, so no empty line is drawn.
            if (pick.albumTitle.isNotBlank()) Text(pick.albumTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(pick.source.displayName, style = MaterialTheme.typography.labelSmall, color = pick.source.color)
            // The hint appears only when seedSource is non-null, for example "Similar to" followed
            // by the seed name.
            pick.seedSource?.let { Text("Similar to $it", style = MaterialTheme.typography.labelSmall) }
            if (pick.description.isNotBlank()) {
                // The description is capped at three lines, ending in an ellipsis.
                Text(pick.description, style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
            when {
                // Loading is checked first, so a pick shows the small spinner even when an album
                // is already attached. A matched album comes next, and "Not found" is the
                // fallback.
                matched.isLoading -> CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                album != null -> Text("${album.title} · ${album.artist}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                else -> Text("Not found", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/**
 * Maps each RssStatus subtype to a compact widget: nothing, a 20dp spinner, a count line, or an
 * error icon.
 */
@Composable
internal fun RssStatusIndicator(status: RssStatus) {
    when (status) {
        RssStatus.Idle -> Unit
        RssStatus.Loading -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        is RssStatus.Success -> Text("${status.rssCount} RSS · ${status.similarCount} similar", style = MaterialTheme.typography.labelSmall)
        is RssStatus.Error -> Icon(Icons.Default.Error, contentDescription = status.message, tint = MaterialTheme.colorScheme.error)
    }
}

/**
 * A bottom sheet that lists the current seed artists and has a text field and button for adding
 * one by name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SeedSheet(seeds: List<SeedArtist>, viewModel: FrenchPressViewModel, onDismiss: () -> Unit) {
    // The typed name is remembered inside the sheet, so it starts empty each time the sheet opens
    // again.
    var name by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Text("Seed artists", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Artist name") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // The text is passed exactly as typed, and the field is cleared right after the
                // call.
                Button(onClick = {
                    viewModel.addSeed(name)
                    name = ""
                }) { Text("Add") }
            }
            // Row content comes from SeedArtistItems. The method reference removeSeed is the
            // callback that each row's remove button uses.
            LazyColumn(modifier = Modifier.fillMaxWidth(), content = SeedArtistItems(seeds, viewModel::removeSeed))
        }
    }
}

/**
 * A seed row's headline is just the seed name.
 */
@Composable
internal fun SeedArtistHeadline(seed: SeedArtist) {
    Text(seed.name)
}

/**
 * Top-level lambda values like this one and the next are created once and shared by every seed row
 * that uses them.
 */
internal val seedAutoSupporting: @Composable () -> Unit = { Text("Added automatically", style = MaterialTheme.typography.labelSmall) }

/**
 * The person icon is decorative, so it has no content description.
 */
internal val seedLeading: @Composable () -> Unit = { Icon(Icons.Default.Person, contentDescription = null) }

/**
 * Removal is keyed by name: the button passes seed.name, not the SeedArtist object.
 */
@Composable
internal fun SeedRemoveButton(onRemoveSeed: (name: String) -> Unit, seed: SeedArtist) {
    IconButton(onClick = { onRemoveSeed(seed.name) }) {
        // The accessibility text names the seed, for example "Remove" followed by the artist name.
        Icon(Icons.Default.Close, contentDescription = "Remove ${seed.name}")
    }
}
