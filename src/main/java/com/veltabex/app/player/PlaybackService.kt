/*
 * Media3 playback service that holds one ExoPlayer, a MediaSession and a queue of tracks. The
 * public methods set the queue and call playAt, which publishes the new track at once and then
 * fetches its stream URL on a coroutine before handing it to the player. State is published
 * through companion StateFlows, so observers can read it without binding, and the running service
 * is reachable through instance. A 500 ms loop and every seek refresh the progress flows. The
 * player listener mirrors play state and moves on when a track ends.
 */
package com.veltabex.app.player

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.data.model.Track
import com.veltabex.app.data.repository.BoostRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Media playback service: one ExoPlayer behind a MediaSession. The queue is kept here; each track
 * plays from the stream URL that VeltabexAPI gives for it, and a track's end moves to the next.
 */
class PlaybackService : MediaSessionService() {

    private lateinit var player: ExoPlayer
    private var mediaSession: MediaSession? = null
    /**
     * The Main dispatcher keeps every player call on the main thread. SupervisorJob stops one
     * failed child from cancelling the progress loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var loadJob: Job? = null
    /**
     * -1 means nothing has been started yet, and addToQueueNext then inserts at position 0.
     */
    private var currentIndex = -1

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                _isPlaying.value = isPlaying
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) playNext()
            }
        })
        mediaSession = MediaSession.Builder(this, player).build()
        // instance is set only after the player and session exist, and onDestroy clears it first,
        // so a caller that sees it sees a built player.
        instance = this
        // The loop runs until scope.cancel in onDestroy.
        scope.launch {
            while (isActive) {
                updateProgress()
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        instance = null
        scope.cancel()
        mediaSession?.release()
        mediaSession = null
        player.release()
        super.onDestroy()
    }

    fun playTrack(track: Track) = playAlbum(listOf(track))

    fun playAlbum(tracks: List<Track>, startIndex: Int = 0) {
        if (tracks.isEmpty()) return
        _queue.value = tracks
        // An out-of-range start index is clamped. For example, startIndex 7 with 5 tracks plays
        // index 4, and -1 plays index 0.
        playAt(startIndex.coerceIn(tracks.indices))
    }

    fun shuffleAndPlay(tracks: List<Track>) = playAlbum(tracks.shuffled())

    fun addToQueue(track: Track) {
        _queue.value = _queue.value + track
    }

    fun addToQueueNext(track: Track) {
        val queue = _queue.value.toMutableList()
        // The track goes right after the current one, and the clamp keeps the position within
        // 0..size. With currentIndex -1 on an empty queue it lands at 0.
        queue.add((currentIndex + 1).coerceIn(0, queue.size), track)
        _queue.value = queue
    }

    fun addAllToQueue(tracks: List<Track>) {
        _queue.value = _queue.value + tracks
    }

    fun play() = player.play()

    fun pause() = player.pause()

    fun togglePlayPause() {
        if (player.isPlaying) player.pause() else player.play()
    }

    fun playNext() {
        // At the last track nothing happens, so playback stops at the end of the queue instead of
        // wrapping.
        if (currentIndex + 1 < _queue.value.size) playAt(currentIndex + 1)
    }

    /**
     * Past the first three seconds this restarts the track; before them it goes to the previous one.
     */
    fun playPrevious() {
        // currentIndex <= 0 also restarts the track, because there is no earlier one to go to.
        if (player.currentPosition > RESTART_THRESHOLD_MS || currentIndex <= 0) seekTo(0) else playAt(currentIndex - 1)
    }

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        updateProgress()
    }

    fun seekToProgress(progress: Float) {
        // A duration that is not yet known (zero or negative) skips the seek. Otherwise, 0.25 on a
        // 200000 ms track seeks to 50000 ms.
        if (player.duration > 0) seekTo((player.duration * progress.coerceIn(0f, 1f)).toLong())
    }

    fun boostCurrentTrack() {
        val track = _currentTrack.value ?: return
        // The boost is written on the service scope, so it is dropped if the service is destroyed
        // first.
        scope.launch { BoostRepository.getInstance(this@PlaybackService).addBoost(track) }
    }

    fun stopPlayback() {
        // Cancelling the load first stops a pending URL fetch from starting a track after the
        // stop.
        loadJob?.cancel()
        player.stop()
        player.clearMediaItems()
        currentIndex = -1
        _queue.value = emptyList()
        _currentTrack.value = null
        _isPlaying.value = false
        updateProgress()
        // The companion flows keep their reset values after the service has stopped.
        stopSelf()
    }

    private fun playAt(index: Int) {
        val track = _queue.value[index]
        currentIndex = index
        _currentTrack.value = track
        // Cancelling the previous load means rapid skips end on the last chosen track, and an
        // earlier fetch never reaches the player.
        loadJob?.cancel()
        loadJob = scope.launch {
            try {
                val url = VeltabexAPI.shared.getStreamUrl(track.id)
                player.setMediaItem(MediaItem.fromUri(url))
                player.prepare()
                player.play()
            } catch (e: Exception) {
                // A failed fetch leaves currentTrack pointing at this track while nothing new is
                // prepared in the player.
                e.printStackTrace()
            }
        }
    }

    private fun updateProgress() {
        // An unknown duration becomes 0 and keeps progress at 0. Otherwise, 30000 of 120000 ms
        // gives 0.25, clamped to the range 0..1.
        val duration = player.duration.takeIf { it > 0 } ?: 0L
        val position = player.currentPosition
        _currentTime.value = position
        _duration.value = duration
        _progress.value = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 500L
        private const val RESTART_THRESHOLD_MS = 3000L

        @Volatile
        var instance: PlaybackService? = null
            private set

        /**
         * These flows live in the companion and outlive any one service instance, so the UI can
         * collect them before the service starts.
         */
        private val _currentTrack = MutableStateFlow<Track?>(null)
        val currentTrack: StateFlow<Track?> = _currentTrack.asStateFlow()
        private val _isPlaying = MutableStateFlow(false)
        val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()
        private val _progress = MutableStateFlow(0f)
        val progress: StateFlow<Float> = _progress.asStateFlow()
        private val _currentTime = MutableStateFlow(0L)
        val currentTime: StateFlow<Long> = _currentTime.asStateFlow()
        private val _duration = MutableStateFlow(0L)
        val duration: StateFlow<Long> = _duration.asStateFlow()
        private val _queue = MutableStateFlow<List<Track>>(emptyList())
        val queue: StateFlow<List<Track>> = _queue.asStateFlow()
    }
}
