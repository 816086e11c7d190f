/*
 * Exercises video, album and story pages opened from the feed or the portfolio, and checks each
 * edit, delete or create against the stub backend. Helpers open a video from the first preview,
 * scroll the portfolio to its albums, and find views inside the top page only. Some private fields
 * (a header's text, a thumbnail's imageId) are read through ReflectionHelpers. The draw helper is
 * called inside waits so that animated drawers move on between polls.
 */
package com.fenvoto.youpicandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.VideoView
import com.fenvoto.youpicandroid.page.type.AlbumCreatorPage
import com.fenvoto.youpicandroid.page.type.AlbumEditorPage
import com.fenvoto.youpicandroid.page.type.AlbumPage
import com.fenvoto.youpicandroid.page.type.BlogPage
import com.fenvoto.youpicandroid.page.type.CreatorHeader
import com.fenvoto.youpicandroid.page.type.SelectorNode
import com.fenvoto.youpicandroid.page.type.VideoEditorPage
import com.fenvoto.youpicandroid.page.type.VideoPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.VideoPreview
import com.fenvoto.youpicandroid.view.list.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.util.ReflectionHelpers
import stub.backend.Comment
import stub.backend.StubBackend

class MediaTest : AppHarness() {
    // the host's frames: a drawer slides open as its parent draws it
    private fun draw() = activity.window.decorView.draw(Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)))
    /**
     * first() throws if the top page's content has no view with that text; views in pages below
     * are not searched.
     */
    private fun inPage(label: String): View = views(top().content).first { text(it) == label }

    private fun openVideo(user: String, pw: String) {
        login(user, pw)
        launch()
        waitFor("a video preview") { all(VideoPreview::class.java).isNotEmpty() }
        tap(all(VideoPreview::class.java).first())
        assertEquals(VideoPage, top().type)
    }

    @Test
    fun watchAVideo() {
        // The comment by user 102 on video 301 is seeded before the page opens, so it loads with
        // the page.
        StubBackend.read { it.comments += Comment(it.newId(), 102, it.now, "Video", 301, "Lovely ships") }
        openVideo("ben", "ben12345")
        val player = all(VideoView::class.java, top().content).single()
        waitFor("the video") { shadowOf(player).videoURIString != null }
        // The player's source is built from the backend base and the video's id 301.
        assertEquals("${StubBackend.base}/img/720/video301.mp4", shadowOf(player).videoURIString)
        tap(inPage(Icons.iconPlay))
        // Tapping the play icon starts the VideoView.
        assertEquals(ShadowVideoView.START, shadowOf(player).currentVideoState)
        tap(inPage(Icons.info))
        // Drawing inside the wait advances the drawer on every poll until the description shows.
        waitFor("the drawer") { draw(); shows("Ships coming in over an afternoon.") }
        assertTrue(shows("Harbour timelapse") && shows("#timelapse") && shows("Lovely ships"))
    }

    @Test
    fun editOwnVideo() {
        openVideo("carla", "carla123")
        tap(inPage(Icons.edit))
        assertEquals(VideoEditorPage, top().type)
        val name = all(EditText::class.java, top().content).first { it.text.toString() == "Harbour timelapse" }
        type(name, "Harbour at dusk")
        tap("Save")
        waitFor("the save") { toast() == "Changes saved" }
        assertEquals("Harbour at dusk", StubBackend.read { s -> s.videos.single { it.id == 301L }.name })
        // After saving, the editor closes back to the video page.
        assertEquals(VideoPage, top().type)
        tap(inPage(Icons.info))
        waitFor("the new name") { draw(); shows("Harbour at dusk") }
    }

    @Test
    fun deleteOwnVideo() {
        openVideo("carla", "carla123")
        tap(inPage(Icons.bin))
        tap("Yes")
        waitFor("the delete") { toast() == "Video deleted" }
        assertTrue(StubBackend.read { s -> s.videos.none { it.id == 301L } })
        // Deleting removes every VideoPage from the controller's page stack.
        assertTrue(activity.controller!!.pages.none { it.type == VideoPage })
    }

    private fun openAlbums(user: String, pw: String) {
        login(user, pw)
        launch()
        tap(Icons.tabProfile)
        waitFor("the portfolio") { shows("LATEST PHOTOS") }
        var list = find("LATEST PHOTOS")
        // Climbs from the label through its parents to the enclosing ListView.
        while (list !is ListView<*>) list = list.parent as View
        // The 800px upward drag brings the albums below the latest photos into view.
        drag(list, 0f, -800f)
    }

    /**
     * single() requires exactly one CreatorHeader whose private text field equals the label.
     */
    private fun creator(label: String) = all(CreatorHeader::class.java).single { ReflectionHelpers.getField<String>(it, "text") == label }

    private fun imageId(v: View) = ReflectionHelpers.getField<Long>(v, "imageId")
    private fun thumbs() = all(ImageView::class.java, top().content).map(::imageId)
    private fun selectors() = all(SelectorNode::class.java, top().content)

    private fun openNorway() {
        openAlbums("anna", "anna1234")
        tap("Norway")
        assertEquals(AlbumPage, top().type)
        waitFor("the album's photos") { thumbs().size == 2 }
    }

    /**
     * Gives the album's name and image-id set, or null once the album is gone.
     */
    private fun album(id: Long) = StubBackend.read { s -> s.albums.find { it.id == id }?.let { it.name to it.images.toSet() } }

    @Test
    fun viewAnAlbum() {
        openNorway()
        assertEquals(setOf(201L, 203L), thumbs().toSet())
        assertTrue(shows("Norway"))
    }

    @Test
    fun createAnAlbumAsPremiumOnly() {
        openAlbums("ben", "ben12345")
        tap(creator("CREATE ALBUM"))
        // User 102 gets an upgrade prompt instead of the creator, while user 101 can create
        // albums.
        assertTrue(top().type != AlbumCreatorPage && shows("Upgrade your account"))
        openAlbums("anna", "anna1234")
        tap(creator("CREATE ALBUM"))
        assertEquals(AlbumCreatorPage, top().type)
        type(all(EditText::class.java, top().content).single(), "Best of")
        // The three selectors are the signed-in user's photos.
        waitFor("my photos") { selectors().size == 3 }
        // Taps the first two and keeps their ids, to compare with what the backend saves.
        val picked = selectors().take(2).onEach { tap(it) }.map(::imageId).toSet()
        tap("Save")
        waitFor("the new album") { StubBackend.read { s -> s.albums.any { it.name == "Best of" } } }
        assertEquals(picked, StubBackend.read { s -> s.albums.single { it.name == "Best of" }.images.toSet() })
        waitFor("the album on the portfolio") { shows("Best of") }
    }

    @Test
    fun editAnAlbum() {
        openNorway()
        tap(inPage(Icons.edit))
        assertEquals(AlbumEditorPage, top().type)
        type(all(EditText::class.java, top().content).single(), "Norway 2019")
        waitFor("addable photos") { selectors().isNotEmpty() }
        val add = selectors().first()
        tap(add)
        // Remove mode lists the album's own photos; tapping 201 takes it out.
        tap("Remove photos")
        waitFor("the album's photos") { selectors().any { imageId(it) == 201L } }
        tap(selectors().first { imageId(it) == 201L })
        tap("Save")
        waitFor("the save") { toast() == "Changes saved" }
        // 203 stays, 201 is removed and the added photo joins.
        val photos = setOf(203L, imageId(add))
        assertEquals("Norway 2019" to photos, album(401))
        assertEquals(AlbumPage, top().type)
        waitFor("the edited album") { shows("Norway 2019") && thumbs().toSet() == photos }
    }

    @Test
    fun deleteAnAlbum() {
        openNorway()
        tap(inPage(Icons.bin))
        tap("Yes")
        waitFor("the delete") { toast() == "Album deleted" }
        assertEquals(null, album(401))
        assertTrue(activity.controller!!.pages.none { it.type == AlbumPage })
    }

    @Test
    fun readAStory() {
        login("ben", "ben12345")
        launch()
        waitFor("a story card") { shows("Ten tips for street photography") }
        tap("Ten tips for street photography")
        assertEquals(BlogPage, top().type)
        waitFor("the story") { all(WebView::class.java, top().content).isNotEmpty() }
        val web = all(WebView::class.java, top().content).single()
        // The data last loaded with a base URL is the story HTML the page gave the WebView.
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<h3>Ten tips for street photography</h3>"))
        assertTrue(html.contains("<h2>Before you go</h2>") && html.contains("<strong>patience</strong>") && html.contains("<li>Pre-focus at three metres.</li>"))
        // a link that no app on the phone opens leaves the story open
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Returning true means the WebView does not load the link itself, and the story page stays
        // on top.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mailto:carla@example.com"))
        assertEquals(BlogPage, top().type)
    }
}
