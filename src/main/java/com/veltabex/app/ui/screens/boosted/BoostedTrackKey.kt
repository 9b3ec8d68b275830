package com.veltabex.app.ui.screens.boosted

import com.veltabex.app.data.model.BoostedTrack

/**
 * Stable LazyColumn item key for a boost, built from the track id and the boost time.
 */
internal val BoostedTrackKey: (BoostedTrack) -> Any = { "${it.trackId}_${it.boostedAtMs}" }
