/*
 * Loads the favourite albums once, first restoring a saved session when not logged in. It keeps
 * both the fetched order and a shuffled copy for display. Loading and error states are published
 * as StateFlows for the screen, and shuffleAlbums reorders only the displayed copy.
 */
package com.veltabex.app.ui.screens.randomalbums

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Album
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The user's favourite albums, and the shuffled order in which the screen shows them.
 */
class RandomAlbumsViewModel : ViewModel() {

    private val veltabexApi = VeltabexAPI.shared

    private val _allAlbums = MutableStateFlow<List<Album>>(emptyList())
    val allAlbums: StateFlow<List<Album>> = _allAlbums.asStateFlow()

    private val _albums = MutableStateFlow<List<Album>>(emptyList())
    val albums: StateFlow<List<Album>> = _albums.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun loadLibrary(context: Context) {
        // Returns at once when albums are already held, so a repeated call does not refetch. After
        // a failure or an empty result the list stays empty, and the next call tries again.
        if (_allAlbums.value.isNotEmpty()) return

        viewModelScope.launch {
            _isLoading.value = true
            // Clearing the old error here lets Retry move the screen from the error view to the
            // spinner.
            _error.value = null
            try {
                if (!veltabexApi.isLoggedIn) veltabexApi.tryRestoreSession(context)
                val albums = veltabexApi.fetchFavoriteAlbums()
                _allAlbums.value = albums
                // Both flows come from one fetch. allAlbums keeps the fetched order that later
                // shuffles start from.
                _albums.value = albums.shuffled()
            } catch (e: Exception) {
                // Any exception, including one from restoring the session, becomes the message
                // shown on screen. An exception without a message gets the fallback text.
                _error.value = e.message ?: "Failed to load albums"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun shuffleAlbums() {
        // Shuffles the fetched list, not the list currently shown. With nothing loaded, the result
        // is an empty list.
        _albums.value = _allAlbums.value.shuffled()
    }
}
