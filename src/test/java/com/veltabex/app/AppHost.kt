/*
 * Shared harness for the Robolectric UI tests. It builds the compose rule, routes binding to
 * PlaybackService to a Robolectric-built service, and offers helpers that run the main looper
 * until a condition holds, log in, record current titles, and simulate a process restart. Tests
 * call install before the app binds to the service, then logIn. They then drive the UI and wait
 * with idleUntil or waitForText, since these helpers are what advance the main looper.
 */
package com.veltabex.app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.veltabex.app.data.api.VeltabexAPI
import com.veltabex.app.player.PlaybackService
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part that Robolectric leaves out: PlaybackService is created when the app first binds
 * to it (AudioPlayer's MediaController, right after starting it), as Android would.
 */
object AppHost {
    /**
     * The credentials logIn types; LoginTest also uses them to log in after a wrong password.
     */
    const val EMAIL = "camille@example.com"
    const val PASSWORD = "chanson"

    /**
     * The app's screen under test. Effects and recompositions run on the main thread, as on a
     * device, even when a coroutine resumes from a network call on a worker.
     */
    @OptIn(ExperimentalTestApi::class)
    fun composeRule() = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    /**
     * Must run before the app first binds to PlaybackService. From then on, a bind to that
     * component gets a ServiceBinder, which builds the service lazily.
     */
    fun install() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = ComponentName(app, PlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, ServiceBinder(component))
    }

    /**
     * Every title that becomes current, in order: under Robolectric the audio output takes a stream
     * at once, so a track plays to its end as soon as it starts.
     */
    fun trackHistory(): List<String?> = mutableListOf<String?>().also { history ->
        CoroutineScope(Dispatchers.Unconfined).launch { PlaybackService.currentTrack.collect { history += it?.title } }
    }

    /** Lets the main looper run, in small steps of its clock, until the condition holds. */
    fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // A wall-clock deadline. The looper's own clock moves 50 ms per round, while real time
        // bounds how long the loop may spin.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Checked only while the condition fails, so a condition that already holds returns at
            // once. A timeout throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs all work due on the main looper and advances its clock by 50 ms. The short real
            // sleep gives worker threads, such as network calls, time to progress before the next
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Lets the main looper run for a while, whatever happens. */
    fun settle(ms: Long = 1_000) {
        // A condition that never holds turns idleUntil into a fixed run of about ms of real time,
        // and runCatching swallows the timeout at its end.
        runCatching { idleUntil(ms) { false } }
    }

    /**
     * A substring match, so "9 albums" also matches a longer text that contains it.
     */
    fun waitForText(rule: SemanticsNodeInteractionsProvider, text: String, timeoutMs: Long = 20_000) =
        idleUntil(timeoutMs) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    fun logIn(rule: SemanticsNodeInteractionsProvider) {
        rule.onNodeWithText("Email").performTextInput(EMAIL)
        rule.onNodeWithText("Password").performTextInput(PASSWORD)
        rule.onNodeWithText("Log in").performClick()
        // Waiting for the home screen's album count is what shows that the login went through.
        waitForText(rule, "9 albums")
    }

    /** The next start: a new process holds no login in memory, only what the device saved. */
    fun restart(rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>) {
        // Clears the token held in memory by reflection, then recreates the activity, so the app
        // can only be logged in again from what it saved on the device.
        VeltabexAPI::class.java.getDeclaredField("authToken").apply { isAccessible = true }.set(VeltabexAPI.shared, null)
        rule.activityRule.scenario.recreate()
    }

    /**
     * Answers the app's bind with a wrapper. On first use it creates PlaybackService through
     * Robolectric and binds it with the MediaSessionService action. onBind must return a binder
     * for that intent, or the !! throws.
     */
    private class ServiceBinder(private val component: ComponentName) : Binder() {
        private val binder: IBinder by lazy {
            val service = Robolectric.buildService(PlaybackService::class.java).create().get()
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component))!!
        }

        /**
         * Forwarding the local-interface lookup lets an in-process caller reach the service's own
         * binder object through this wrapper.
         */
        override fun queryLocalInterface(descriptor: String) = binder.queryLocalInterface(descriptor)
    }
}
