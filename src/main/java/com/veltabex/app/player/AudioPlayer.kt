/*
 * Wraps a process-wide playback service behind one app-wide object. UI code reads the service's
 * state flows through it and sends commands that go to the live service instance. When no instance
 * exists yet, a command starts the service in the foreground, connects a media controller to its
 * session, and runs once that connection completes.
 */
package com.veltabex.app.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import com.veltabex.app.data.model.Track
import kotlinx.coroutines.flow.StateFlow

/**
 * High-level audio player API that delegates to [PlaybackService].
 * Provides a singleton interface for playback control.
 */
class AudioPlayer private constructor(private val context: Context) {

    /**
     * Each getter reads the flow from PlaybackService on every access, so collectors see the
     * service's state without this object keeping its own copy.
     */
    val currentTrack: StateFlow<Track?> get() = PlaybackService.currentTrack
    val isPlaying: StateFlow<Boolean> get() = PlaybackService.isPlaying
    val progress: StateFlow<Float> get() = PlaybackService.progress
    val currentTime: StateFlow<Long> get() = PlaybackService.currentTime
    val duration: StateFlow<Long> get() = PlaybackService.duration
    val queue: StateFlow<List<Track>> get() = PlaybackService.queue

    /**
     * Starting the service is asynchronous, so on a cold start the action waits for the service
     * the way playAlbum does.
     */
    private fun withService(action: (PlaybackService) -> Unit) = ensureServiceStartedThen(action)

    fun playTrack(track: Track) {
        ensureServiceStartedThen { it.playTrack(track) }
    }

    fun playAlbum(tracks: List<Track>, startIndex: Int = 0) {
        ensureServiceStartedThen { it.playAlbum(tracks, startIndex) }
    }

    fun shuffleAndPlay(tracks: List<Track>) {
        ensureServiceStartedThen { it.shuffleAndPlay(tracks) }
    }

    fun addToQueue(track: Track) = withService { it.addToQueue(track) }

    fun addToQueueNext(track: Track) = withService { it.addToQueueNext(track) }

    fun addAllToQueue(tracks: List<Track>) = withService { it.addAllToQueue(tracks) }

    fun play() = withService { it.play() }

    fun pause() = withService { it.pause() }

    fun togglePlayPause() = withService { it.togglePlayPause() }

    fun playNext() = withService { it.playNext() }

    fun playPrevious() = withService { it.playPrevious() }

    fun seekTo(positionMs: Long) = withService { it.seekTo(positionMs) }

    fun seekToProgress(progress: Float) = withService { it.seekToProgress(progress) }

    fun boostCurrentTrack() = withService { it.boostCurrentTrack() }

    fun stop() = withService { it.stopPlayback() }

    /**
     * With a running instance, the action runs at once on the caller's thread. Otherwise each call
     * starts the service and builds its own controller, so several commands sent during one cold
     * start each wait separately and run as their futures complete.
     */
    private fun ensureServiceStartedThen(action: (PlaybackService) -> Unit) {
        val existing = PlaybackService.instance
        if (existing != null) {
            action(existing)
            return
        }
        // Start service
        val intent = Intent(context, PlaybackService::class.java)
        // Android requires a service started this way to call startForeground within a short time,
        // or the system stops it.
        ContextCompat.startForegroundService(context, intent)

        // Connect to service via MediaController to get instance
        val sessionToken = SessionToken(
            context,
            ComponentName(context, PlaybackService::class.java)
        )
        val controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // directExecutor runs this on whichever thread completes the future. The controller only
        // waits for the service, so it is released once the action has run.
        controllerFuture.addListener({
            // The listener runs whether the connection succeeded or failed, so the instance is
            // read again here. If it is still null, the action is dropped without error.
            val service = PlaybackService.instance
            if (service != null) {
                action(service)
            }
            MediaController.releaseFuture(controllerFuture)
        }, MoreExecutors.directExecutor())
    }

    /**
     * This only forgets the wrapper. Playback in the service is left running, and the next
     * getInstance builds a fresh wrapper.
     */
    fun release() {
        instance = null
    }

    companion object {
        @Volatile
        private var instance: AudioPlayer? = null

        /**
         * The volatile read skips the lock once an instance is set, and the second check inside
         * synchronized stops two threads from each creating one. Keeping only the application
         * context stops an Activity from being retained.
         */
        fun getInstance(context: Context): AudioPlayer {
            return instance ?: synchronized(this) {
                instance ?: AudioPlayer(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
