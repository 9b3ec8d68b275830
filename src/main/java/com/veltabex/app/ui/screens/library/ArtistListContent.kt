package com.veltabex.app.ui.screens.library

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import com.veltabex.app.data.model.Album
import com.veltabex.app.data.model.Artist

/**
 * `LazyListScope` builder for the artists list: the recent additions section
 * when there is no search query and there are recent albums, an artist-count
 * header, then per-letter sticky headers with their `items(...)` rows.
 */
internal class ArtistListContent(
    private val searchQuery: String,
    private val recentAlbums: List<Album>,
    private val groupedArtists: List<Pair<String, List<Artist>>>,
    private val onAlbumClick: (Album) -> Unit,
    private val filteredArtists: List<Artist>,
    private val onArtistClick: (Artist) -> Unit,
) : Function1<LazyListScope, Unit> {

    /**
     * stickyHeader needs the experimental foundation opt-in.
     */
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        // Recent additions appear only when the query is empty and there is at least one album.
        // During a search the list starts at the count header.
        if (searchQuery.isEmpty() && recentAlbums.isNotEmpty()) {
            scope.item {
                RecentAdditionsItem(recentAlbums, onAlbumClick)()
            }
        }

        scope.item {
            ArtistCountHeader(filteredArtists)()
        }

        // Groups are emitted in the given order. Each header is followed directly by its rows, so
        // it stays pinned until the next header arrives.
        for ((letter, artists) in groupedArtists) {
            scope.stickyHeader {
                LetterHeader(letter)()
            }
            // count must equal artists.size, because the key and content-type lookups index this
            // same list.
            scope.items(
                count = artists.size,
                key = ItemKeyAt(ArtistIdKey, artists),
                contentType = ContentTypeAt(NullContentType, artists),
            ) { i ->
                ArtistItemContent(artists, onArtistClick)(i)
            }
        }
    }
}
