/*
 * Runs the app under Robolectric with native graphics, following a script of steps read from the
 * steps system property. Each step is split into a verb and an argument, dispatched to a compose
 * test action or an AppHost helper, and followed by a one-second settle. At each shot step, and
 * once more at the end, it saves a PNG of the window and prints the texts on screen.
 */
package com.veltabex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (see README): MainActivity under Robolectric against the stand-in. Runs the steps
 * given in -Dsteps (separated by ';': "type:Field=text", "click:Text or description", "swipe:Text",
 * "wait:Text", "shot", "restart"), then saves a picture of the window and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val rule = AppHost.composeRule()
    /**
     * Counts pictures so each shot gets the next file number, starting at 1.
     */
    private var shots = 0

    @Test
    fun start() {
        AppHost.install()
        rule.waitForIdle()
        // Without the property the list is empty and only the final shot is taken. Blank entries
        // between semicolons are dropped.
        for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            // Appending an empty string gives a step without a colon an empty argument: "shot"
            // becomes ("shot", ""). The split is done once, so "type:Email=a:b" becomes ("type",
            // "Email=a:b").
            val (verb, arg) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            println("> $step")
            // type replaces the text of the first node showing the part before the first '=' with
            // everything after it. An unknown verb fails the run.
            when (verb) {
                "type" -> rule.onAllNodesWithText(arg.substringBefore('=')).onFirst().performTextReplacement(arg.substringAfter('='))
                "click" -> node(arg).performClick()
                "swipe" -> node(arg).performTouchInput { swipeRight() }
                "wait" -> AppHost.waitForText(rule, arg)
                "shot" -> shot()
                "restart" -> AppHost.restart(rule)
                else -> error("unknown step: $step")
            }
            // Runs the looper for about a second after every step, whether or not anything
            // changes.
            AppHost.settle()
        }
        shot()
    }

    /**
     * Prefers a node showing the text, then falls back to one with that content description.
     * onFirst fails the step when neither exists.
     */
    private fun node(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().let { found ->
        if (found.isNotEmpty()) rule.onAllNodesWithText(text).onFirst() else rule.onAllNodesWithContentDescription(text).onFirst()
    }

    private fun shot() {
        rule.waitForIdle()
        // The path is relative to the working directory, and its target directory must already
        // exist. Files are numbered start-1.png, start-2.png and so on, and an existing file is
        // overwritten.
        val file = File("target/start-${++shots}.png")
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's size, so the window must have been laid out. A zero
        // width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${file.absolutePath}")
        println("texts on screen:")
        // Walks each root's unmerged tree, so texts inside merged elements such as buttons print
        // on their own lines.
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
    }

    private fun printTexts(node: SemanticsNode) {
        val config = node.config
        // Takes one kind of text per node, in order of preference: editable text, then plain text,
        // then content descriptions in parentheses. A text field therefore prints its value and
        // not its label.
        val texts = config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[field] $it") }
            ?: config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.map { "($it)" }
            ?: emptyList()
        texts.forEach { println("  $it") }
        // Children print after their parent, depth first.
        node.children.forEach(::printTexts)
    }
}
