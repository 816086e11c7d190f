/*
 * Base for the app's UI tests. It resets the stub backend before each test, launches AppActivity,
 * and finds views by their shown text across every window root, topmost first. It simulates taps,
 * list picks, drags and typing. Between steps it pumps the main looper and sleeps in real time, so
 * answers from network threads posted to the UI thread get to run. waitFor polls until a condition
 * holds or 10 seconds pass. settle just pumps for a fixed time.
 */
package com.fenvoto.youpicandroid

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.view.BorderButton
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.list.FlowView
import java.time.Duration
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubBackend

/** The app as its host runs it: AppActivity from the manifest's App, the stub backend, taps on the app's own views. */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppHarness {
    /**
     * Set by launch; top() and any use of activity need launch first.
     */
    lateinit var activity: AppActivity

    @Before
    fun freshBackend() = StubBackend.reset()

    /** Runs the main looper, letting the network threads answer, until cond holds. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // The 10-second deadline is in real time, not looper time.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Each pass runs 20ms of looper time, then sleeps 10ms of real time so network threads
            // can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            // fail throws, which ends the loop with the given description.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Pumps for the whole duration whatever happens, for steps with no condition to wait on.
     */
    fun settle(ms: Long = 400) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Signs in through the app's own AuthModel, as a stored session would be. */
    fun login(user: String, password: String) {
        var done = false
        // The callback runs from the looper, so done turns true only while waitFor pumps.
        App.model.auth.login(user, password) { _, _ -> done = true }
        waitFor("login") { done }
    }

    fun launch(): AppActivity {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        settle()
        return activity
    }

    fun roots(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").asReversed()

    /**
     * TextView is checked first. Views of other types return null and so never match a label.
     */
    fun text(v: View): String? = when (v) {
        is TextView -> v.text?.toString()
        is TextField -> v.text
        is BorderButton -> v.text
        else -> null
    }

    fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The shown view whose text is [label], under [root] or in the topmost window first. */
    fun find(label: String, root: View? = null): View = findOrNull(label, root) ?: fail("no view shows \"$label\"") as Nothing

    fun findOrNull(label: String, root: View? = null): View? =
        (root?.let { listOf(it) } ?: roots()).asSequence().flatMap { views(it) }.firstOrNull { it.isShown && text(it) == label }

    fun shows(label: String, root: View? = null) = findOrNull(label, root) != null

    /**
     * The last page on the controller's stack is the one on top.
     */
    fun top() = activity.controller!!.pages.last()

    fun tap(label: String) = tap(find(label))

    fun tap(view: View) {
        var v: View? = view
        // Climbs from the labelled view to the nearest ancestor that handles clicks, such as the
        // button around a label text.
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        (v ?: fail("nothing handles a tap on $view") as Nothing).performClick()
        settle()
    }

    /** Picks the entry shown as [label] in a list dialog or popup menu. */
    fun pick(label: String) {
        var item = find(label)
        // The label must sit inside an AdapterView. Otherwise the climb reaches a parent that is
        // not a View and the cast throws.
        while (item.parent !is AdapterView<*>) item = item.parent as View
        val list = item.parent as AdapterView<*>
        val pos = list.getPositionForView(item)
        list.performItemClick(item, pos, list.getItemIdAtPosition(pos))
        settle()
    }

    /** A slow finger drag over v by (dx, dy), held still before it lifts (no fling). */
    fun drag(v: View, dx: Float, dy: Float) {
        // One shared downTime marks every event as part of the same gesture.
        val t = SystemClock.uptimeMillis()
        val (x, y) = v.width / 2f to v.height / 2f
        fun send(action: Int, f: Float, at: Long) = MotionEvent.obtain(t, t + at, action, x + dx * f, y + dy * f, 0).let { v.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0f, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it / 10f, 50L * it) }
        // The finger then rests at the end point 300ms before it lifts, so the tracked velocity is
        // near zero and no fling starts.
        send(MotionEvent.ACTION_MOVE, 1f, 800)
        send(MotionEvent.ACTION_UP, 1f, 900)
        settle()
    }

    /**
     * Matches by identity, and single throws unless exactly one shown FlowView holds that flow.
     */
    fun list(flow: Flow) = all(FlowView::class.java).single { it.flow === flow }

    fun <T : View> all(type: Class<T>, root: View? = null): List<T> =
        (root?.let { listOf(it) } ?: roots()).flatMap { views(it) }.filter { type.isInstance(it) && it.isShown }.map { type.cast(it) }

    fun type(field: EditText, value: String) {
        field.setText(value)
        // A short settle lets text watchers and any requests they start run.
        settle(100)
    }

    /**
     * The text of the most recent toast, or null when none has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
