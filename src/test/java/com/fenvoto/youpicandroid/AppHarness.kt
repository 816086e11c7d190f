package com.fenvoto.youpicandroid

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.fenvoto.youpicandroid.view.BorderButton
import com.fenvoto.youpicandroid.view.TextField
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
    lateinit var activity: AppActivity

    @Before
    fun freshBackend() = StubBackend.reset()

    /** Runs the main looper, letting the network threads answer, until cond holds. */
    fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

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
        App.model.auth.login(user, password) { _, _ -> done = true }
        waitFor("login") { done }
    }

    fun launch(): AppActivity {
        activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        settle()
        return activity
    }

    fun roots(): List<View> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").asReversed()

    fun text(v: View): String? = when (v) {
        is TextView -> v.text?.toString()
        is TextField -> v.text
        is BorderButton -> v.text
        else -> null
    }

    fun views(root: View = roots().first()): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The shown view whose text is [label], topmost window first. */
    fun find(label: String): View = findOrNull(label) ?: fail("no view shows \"$label\"") as Nothing

    fun findOrNull(label: String): View? =
        roots().asSequence().flatMap { views(it) }.firstOrNull { it.isShown && text(it) == label }

    fun shows(label: String) = findOrNull(label) != null

    fun tap(label: String) = tap(find(label))

    fun tap(view: View) {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        (v ?: fail("nothing handles a tap on $view") as Nothing).performClick()
        settle()
    }

    fun <T : View> all(type: Class<T>, root: View? = null): List<T> =
        (root?.let { listOf(it) } ?: roots()).flatMap { views(it) }.filter { type.isInstance(it) && it.isShown }.map { type.cast(it) }

    fun type(field: EditText, value: String) {
        field.setText(value)
        settle(100)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
