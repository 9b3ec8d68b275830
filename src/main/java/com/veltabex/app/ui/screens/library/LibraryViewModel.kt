package com.veltabex.app.ui.screens.library

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.Artist
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the library screen
 */
class LibraryViewModel : ViewModel() {
    
    private val veltabexApi = VeltabexAPI.shared
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _allAlbums = MutableStateFlow<List<Album>>(emptyList())
    val allAlbums: StateFlow<List<Album>> = _allAlbums.asStateFlow()
    
    private val _recentAlbums = MutableStateFlow<List<Album>>(emptyList())
    val recentAlbums: StateFlow<List<Album>> = _recentAlbums.asStateFlow()
    
    private val _artists = MutableStateFlow<List<Artist>>(emptyList())
    val artists: StateFlow<List<Artist>> = _artists.asStateFlow()
    
    private val _selectedArtist = MutableStateFlow<Artist?>(null)
    val selectedArtist: StateFlow<Artist?> = _selectedArtist.asStateFlow()
    
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    /**
     * Filtered artists based on search query
     */
    val filteredArtists: List<Artist>
        get() {
            val query = _searchQuery.value
            return if (query.isEmpty()) {
                _artists.value
            } else {
                // Case-insensitive substring match; an empty query returns every artist
                // unfiltered.
                _artists.value.filter { it.name.contains(query, ignoreCase = true) }
            }
        }
    
    /**
     * Grouped artists by sort letter
     */
    val groupedArtists: List<Pair<String, List<Artist>>>
        get() = filteredArtists
            .groupBy { it.sortLetter }
            .toList()
            .sortedBy { it.first }
    
    /**
     * Load user's library (favorite albums)
     */
    fun loadLibrary(context: Context) {
        // Loads at most once per ViewModel while albums exist; an empty favorites result or a
        // failure lets the next call try again.
        if (_allAlbums.value.isNotEmpty()) return
        
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // Try to restore session first
                if (!veltabexApi.isLoggedIn) {
                    veltabexApi.tryRestoreSession(context)
                }
                
                // Checked again because restoring may fail; the early return still runs finally,
                // so loading resets.
                if (!veltabexApi.isLoggedIn) {
                    _error.value = "Not logged in"
                    return@launch
                }
                
                val albums = veltabexApi.fetchFavoriteAlbums()
                _allAlbums.value = albums
                
                // Also build artists from albums
                buildArtistList(albums)
                
            } catch (e: Exception) {
                // Exceptions without a message fall back to a generic text.
                _error.value = e.message ?: "Failed to load library"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Build artist list from favorite albums
     */
    private fun buildArtistList(albums: List<Album>) {
        // Recent additions (sorted by favorite index)
        _recentAlbums.value = albums
            .sortedBy { it.favoritedIndex }
            .take(RECENT_ALBUMS_COUNT)
        
        // Group by artist, ignoring case
        val grouped = albums.groupBy { it.artist.lowercase() }
        
        // Grouping and ids both use the lowercased name, e.g. "ABBA" and "Abba" give one entry
        // with id "abba", named as its first album spells it.
        _artists.value = grouped.map { (id, artistAlbums) ->
            Artist(
                id = id,
                name = artistAlbums.first().artist,
                albums = artistAlbums.sortedByDescending { it.releaseDate ?: "" }
            )
        }.sortedBy { it.name.lowercase() }
    }
    
    /**
     * Select an artist to view their albums
     */
    fun selectArtist(artist: Artist?) {
        _selectedArtist.value = artist
    }
    
    /**
     * Update search query
     */
    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }
    
    /**
     * Clear error state
     */
    fun clearError() {
        _error.value = null
    }
    
    companion object {
        /**
         * Recent additions show the 12 lowest favoritedIndex albums, or fewer if the library is
         * smaller.
         */
        private const val RECENT_ALBUMS_COUNT = 12
    }
}
