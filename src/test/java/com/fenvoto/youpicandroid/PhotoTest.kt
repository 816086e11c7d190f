/*
 * Tests the full-screen photo page reached from a feed card: claps, repics, sharing, nominations,
 * skill feedback, editing and deleting. openFeedPhoto signs in, optionally switches tab, scrolls
 * the visible feed until the card for the wanted id exists, taps its image and waits for an
 * ImagePage whose action bar carries that id. Most tests then act through the single ActionButtons
 * or the info panel and poll the backend through StubBackend.read until the change lands.
 */
package com.fenvoto.youpicandroid

import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.fenvoto.youpicandroid.page.type.ImageEditorPage
import com.fenvoto.youpicandroid.page.type.ImagePage
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.DetailedFeedback
import com.fenvoto.youpicandroid.view.ExifView
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.render.FeedImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stub.backend.StubBackend

class PhotoTest : AppHarness() {
    /**
     * Null until a FeedImage whose action bar has that id has been built.
     */
    private fun card(id: Long) = all(FeedImage::class.java).firstOrNull { all(ActionButtons::class.java, it).single().id == id }
    private fun bar() = all(ActionButtons::class.java).single()
    /**
     * Null once the photo is deleted from the backend.
     */
    private fun image(id: Long) = StubBackend.read { s -> s.images.find { it.id == id }?.copy() }

    // Signs in as user and opens the photo from the feed (of tab, when given)
    private fun openFeedPhoto(id: Long, user: String = "ben", pw: String = "ben12345", tab: String? = null) {
        login(user, pw)
        launch()
        tab?.let { tap(it) }
        waitFor("the feed") { all(FeedImage::class.java).isNotEmpty() }
        // Drags the FlowView that is on screen up by 300px, at most nine times, until the card
        // exists.
        for (i in 0..8) if (card(id) == null) drag(all(FlowView::class.java).first { it.getGlobalVisibleRect(Rect()) }, 0f, -300f)
        tap(all(ImageView::class.java, card(id)).first())
        waitFor("the photo page") { top().type == ImagePage && bar().id == id }
    }

    private fun nextPhoto(id: Long) {
        // A leftward 500px swipe on the pager moves to the next photo; the wait ends when the bar
        // shows the new id.
        drag(all(ViewPager::class.java).single(), -500f, 0f)
        waitFor("photo $id") { bar().id == id }
    }

    /**
     * Sends a down and then an up at fraction fx of the view's width and half its height,
     * recycling each event after dispatch.
     */
    private fun tapAt(v: View, fx: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { a ->
        MotionEvent.obtain(0, 0, a, v.width * fx, v.height / 2f, 0).also { v.dispatchTouchEvent(it); it.recycle() }
    }

    /**
     * Kotlin's infix and binds tighter than !=, so this checks the fullscreen bit in the window
     * flags.
     */
    private fun fullScreen() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    @Test
    fun viewAPhotoFullScreenAndSwipeThroughItsFeed() {
        openFeedPhoto(206)
        assertTrue(fullScreen())
        nextPhoto(203)
        tap(Icons.close)
        assertEquals(MainPage, top().type)
        // Closing back to the main page clears the fullscreen flag.
        assertFalse(fullScreen())
    }

    @Test
    fun photoDetailsShowThePhotographerTextsTagsAndExif() {
        openFeedPhoto(201, tab = "Inspiration")
        tap(Icons.info)
        assertTrue(shows("Photo information") && shows("Anna Berg") && shows("Fjord at dawn") && shows("First light over the fjord."))
        assertTrue(shows("#landscape") && shows("#norway") && shows("#dawn"))
        val exif = all(ExifView::class.java).single()
        // Reads the private entries array, and each entry's private text field, by reflection.
        val entries = ReflectionHelpers.getField<Array<Any>>(exif, "entries").map { ReflectionHelpers.getField<String>(it, "text") }
        assertEquals(listOf("Fujifilm X-T3", "XF 16-55mm"), listOf(exif.cameraText, exif.lensText))
        assertEquals(listOf("f/8", "23mm", "1/125", "200", "2018:06:21 04:12:00", "-"), entries)
    }

    @Test
    fun clapAPhoto() {
        openFeedPhoto(203)
        val fav = bar().fav
        repeat(3) { tap(fav) }
        // Each tap adds one clap, so three taps show "3" and the active icon.
        assertEquals("3", fav.text)
        assertEquals(Icons.favoriteActive, fav.icon)
        // The three claps must all reach the backend under user 102.
        waitFor("the claps on the backend") { StubBackend.read { s -> s.clapsBy(s.user(102), "Image", 203) } == 3 }
    }

    @Test
    fun repicAPhotoAndTakeItBack() {
        openFeedPhoto(203)
        val repic = bar().repic
        tap(repic)
        assertEquals(Icons.repicActive, repic.icon)
        // The repic shows at once with a count of 1; a second tap takes it back on the backend
        // too.
        assertEquals("1", repic.text)
        waitFor("the repic on the backend") { StubBackend.read { s -> s.sharedBy(s.user(102), "Image", 203) } }
        tap(repic)
        assertEquals(Icons.repic, repic.icon)
        waitFor("the repic taken back") { StubBackend.read { s -> !s.sharedBy(s.user(102), "Image", 203) } }
    }

    @Test
    fun shareAPhotoOutsideTheApp() {
        openFeedPhoto(203)
        tap(Icons.shareLight)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose text is the photo's link ending in id 203.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://photoshare.example/image/203", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun nominateWithAStarUntilOutOfStars() {
        // With one star, the first nomination uses it up and the second is refused.
        StubBackend.read { it.user(102)!!.maxStars = 1 }
        openFeedPhoto(203)
        tap(Icons.info)
        tap("Nominate")
        waitFor("the nomination on the backend") { StubBackend.read { s -> s.nominated(s.user(102), "Image", 203) } }
        assertTrue(shows("Nominated"))
        tap(Icons.close)
        nextPhoto(202)
        tap(Icons.info)
        tap("Nominate")
        assertTrue(shows("Out of stars"))
        // Gives a refused request time to arrive before checking that photo 202 has no nomination.
        settle(500)
        assertFalse(StubBackend.read { s -> s.nominated(s.user(102), "Image", 202) })
    }

    @Test
    fun giveSkillFeedbackOnAPhoto() {
        openFeedPhoto(203)
        tap(Icons.info)
        val bars = all(DetailedFeedback::class.java).single()
        // each tap sends the new totals: one at a time, as a user's taps come
        listOf(0.1f to listOf(1, 0, 0, 0), 0.1f to listOf(2, 0, 0, 0), 0.6f to listOf(2, 0, 1, 0)).forEach { (x, values) ->
            tapAt(bars, x)
            waitFor("the feedback on the backend") { StubBackend.read { s -> s.feedback.find { it.user == 102L && it.image == 203L }?.values } == values }
        }
    }

    @Test
    fun editOwnPhotoInfoAndExif() {
        openFeedPhoto(203, "anna", "anna1234")
        tap(Icons.edit)
        assertEquals(ImageEditorPage, top().type)
        type(all(EditText::class.java).first { it.text.toString() == "Pine forest" }, "Pines in the mist")
        type(all(EditText::class.java).first { it.hint == "Camera" }, "Nikon D750")
        // the tag field asks the soft keyboard for a Go key, and Go adds the tag
        val tag = all(EditText::class.java).single { it.hint == "Add a tag" }
        type(tag, "mist")
        // Stands in for pressing the Go key, which adds the typed tag.
        tag.onEditorAction(EditorInfo.IME_ACTION_GO)
        tap("Save")
        waitFor("the saved toast") { toast() == "Changes saved" }
        assertEquals(listOf("Pines in the mist", "Morning mist between the pines.", "Nikon D750"), image(203)!!.run { listOf(title, description, exifCamera) })
        // The new tag is stored after the photo's existing two.
        assertEquals(listOf("forest", "landscape", "mist"), image(203)!!.tags)
        assertEquals(ImagePage, top().type)
        tap(Icons.info)
        assertTrue(shows("Pines in the mist"))
    }

    @Test
    fun deleteOwnPhoto() {
        openFeedPhoto(203, "anna", "anna1234")
        tap(Icons.bin)
        tap("Yes")
        waitFor("the photo gone from the backend") { image(203) == null }
        // Deleting the photo returns to the main page.
        assertEquals(MainPage, top().type)
    }
}
