/*
 * Gathers French music picks from RSS feeds and from similar-artist lookups on the stored seeds,
 * merges them, then fills in a matching album for each pick one by one as lookups finish. Each
 * call to loadPicks cancels and awaits the previous load, publishes every merged pick as loading,
 * then launches one album lookup per pick. Those lookups write back into the shared picks list by
 * position. The source set and the unmatched toggle are combined with that list into the filtered
 * view. Loading runs once at creation and again on refresh or after any seed change.
 */
package com.veltabex.app.ui.screens.frenchpress

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.veltabex.app.data.api.FrenchPressService
import com.veltabex.app.data.api.LastFmService
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.FrenchMusicSource
import com.veltabex.app.data.model.FrenchPressPick
import com.veltabex.app.data.model.MatchedPick
import com.veltabex.app.data.repository.SeedArtist
import com.veltabex.app.data.repository.SeedRepository
import com.veltabex.app.data.repository.SettingsRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FrenchPressViewModel(application: Application) : AndroidViewModel(application) {
    private val frenchPressService = FrenchPressService.shared
    private val veltabexApi = VeltabexAPI.shared
    private val seedRepo = SeedRepository.getInstance(application)
    private val settingsRepo = SettingsRepository.getInstance(application)

    // Loading states
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _rssStatus = MutableStateFlow<RssStatus>(RssStatus.Idle)
    val rssStatus: StateFlow<RssStatus> = _rssStatus.asStateFlow()

    // Results
    private val _matchedPicks = MutableStateFlow<List<MatchedPick>>(emptyList())
    val matchedPicks: StateFlow<List<MatchedPick>> = _matchedPicks.asStateFlow()

    // Filters
    private val _selectedSources = MutableStateFlow(FrenchMusicSource.entries.toSet())
    val selectedSources: StateFlow<Set<FrenchMusicSource>> = _selectedSources.asStateFlow()

    private val _showUnmatched = MutableStateFlow(false)
    val showUnmatched: StateFlow<Boolean> = _showUnmatched.asStateFlow()

    // Seeds
    val seeds: StateFlow<List<SeedArtist>> = seedRepo.getSeeds()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered picks
    val filteredPicks: StateFlow<List<MatchedPick>> = combine(
        _matchedPicks,
        _selectedSources,
        _showUnmatched
    ) { picks, sources, showUnmatched ->
        picks.filter { it.pick.source in sources }
            .filter { showUnmatched || it.album != null || it.isLoading }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Holds the newest load so that the next call can cancel it; only loadPicks writes it.
     */
    private var loadJob: Job? = null

    init {
        loadPicks()
    }

    fun loadPicks(forceRefresh: Boolean = false) {
        // Read before loadJob is reassigned, because inside the new coroutine loadJob would
        // already point to that coroutine itself.
        val previous = loadJob
        loadJob = viewModelScope.launch {
            // An older load that still runs, album lookups included, stops before this one starts.
            previous?.cancelAndJoin()
            _isLoading.value = true
            _rssStatus.value = RssStatus.Loading

            try {
                // Get seeds
                val currentSeeds = seedRepo.getSeeds().first()
                // A blank key becomes null before it reaches LastFmService.getInstance.
                val lastFmKey = settingsRepo.lastFmApiKey.first()
                    .takeIf { it.isNotBlank() }
                val lastFmService = LastFmService.getInstance(lastFmKey)

                // Fetch RSS picks
                val rssPicks = frenchPressService.fetchRssPicks(forceRefresh)

                // Fetch similar artist picks
                val similarPicks = frenchPressService.fetchSimilarArtistPicks(
                    seeds = currentSeeds,
                    lastFmService = lastFmService
                )

                // Merge and deduplicate
                val allPicks = mutableListOf<FrenchPressPick>()
                // RSS picks come first in the concatenation, so when an RSS pick and a
                // similar-artist pick share a key, the RSS pick is kept.
                val seen = mutableSetOf<String>()

                for (pick in rssPicks + similarPicks) {
                    // Matching ignores case; for example "Air"/"Moon Safari" and "AIR"/"moon
                    // safari" both give the key "air-moon safari".
                    val key = "${pick.artist.lowercase()}-${pick.albumTitle.lowercase()}"
                    if (key !in seen) {
                        seen.add(key)
                        allPicks.add(pick)
                    }
                }

                // Both counts are taken before deduplication, so their sum can be larger than the
                // merged list.
                _rssStatus.value = RssStatus.Success(rssPicks.size, similarPicks.size)

                // Initialize with loading state
                _matchedPicks.value = allPicks.map { MatchedPick(it, null, true) }

                // Resolve albums concurrently
                allPicks.forEachIndexed { index, pick ->
                    launch {
                        // Each lookup is a child of the load job, so cancelling loadJob also stops
                        // lookups still pending. The try block does not wait for them, so finally
                        // clears isLoading while albums may still be resolving.
                        val album = frenchPressService.resolveVeltabexAlbum(pick, veltabexApi)
                        // The index is the pick's position in allPicks, which matches its position
                        // in the list published just above.
                        updateMatchedPick(index, album)
                    }
                }

            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load is not reported as an Error
                // status.
                throw e
            } catch (e: Exception) {
                _rssStatus.value = RssStatus.Error(e.message ?: "Unknown error")
                _matchedPicks.value = emptyList()
            } finally {
                // Also runs when the load is cancelled.
                _isLoading.value = false
            }
        }
    }

    fun refresh() {
        loadPicks(forceRefresh = true)
    }

    fun toggleSource(source: FrenchMusicSource) {
        val current = _selectedSources.value.toMutableSet()
        if (source in current) {
            // The last selected source is never removed, so the set never becomes empty; with only
            // A selected, toggling A leaves A selected.
            if (current.size > 1) current.remove(source)
        } else {
            current.add(source)
        }
        _selectedSources.value = current
    }

    fun selectAllSources() {
        _selectedSources.value = FrenchMusicSource.entries.toSet()
    }

    fun toggleShowUnmatched() {
        _showUnmatched.value = !_showUnmatched.value
    }

    fun addSeed(name: String) {
        viewModelScope.launch {
            seedRepo.addSeed(name.trim())
            // Forces a refresh so that similar-artist picks are fetched again with the new seed
            // list.
            loadPicks(forceRefresh = true)
        }
    }

    fun removeSeed(name: String) {
        viewModelScope.launch {
            seedRepo.removeSeed(name)
            loadPicks(forceRefresh = true)
        }
    }

    private fun updateMatchedPick(index: Int, album: Album?) {
        // viewModelScope runs on the main dispatcher and this function does not suspend, so
        // concurrent lookups cannot interleave between this read and the write below.
        val current = _matchedPicks.value.toMutableList()
        // A newer loadPicks cancels the older lookups, so each index is one of this list's.
        if (index < current.size) {
            // isLoading is cleared even when album is null, so a pick with no match is hidden
            // unless showUnmatched is on.
            current[index] = current[index].copy(album = album, isLoading = false)
            _matchedPicks.value = current
        }
    }
}
