/*
 * Covers comments, messages, hire requests, notifications and the tab badge for anna, checking
 * both the screen and the stub backend's comments, messages and notifications. The helpers open
 * common starting points (photo 201's comments, the thread with Ben, or a profile's more menu) and
 * wait until their text shows. Two tests work below the UI. One feeds MeFetchCountCallback a
 * response whose body breaks off in the middle of the JSON and checks that polling continues. The
 * other drives a NotificationNode directly through a Signal to check that a reused row shows the
 * latest photo.
 */
package com.fenvoto.youpicandroid

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.fenvoto.youpicandroid.model.MeFetchCountCallback
import com.fenvoto.youpicandroid.model.NotificationResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.backendUrl
import com.fenvoto.youpicandroid.model.jsonMedia
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.CommentHeader
import com.fenvoto.youpicandroid.view.TabHost
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.list.render.CommentNode
import com.fenvoto.youpicandroid.view.list.render.NotificationAvatar
import com.fenvoto.youpicandroid.view.list.render.NotificationNode
import java.io.IOException
import java.time.Duration
import java.util.Date
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Okio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stub.backend.Notification
import stub.backend.StubBackend

class SocialTest : AppHarness() {
    /**
     * Returns the on-screen y of the view showing label; a smaller y is higher up, which the tests
     * use to check that the newest entry comes first.
     */
    private fun y(label: String) = IntArray(2).also { find(label).getLocationOnScreen(it) }[1]
    private fun node(label: String) = find(label).parent as View
    /**
     * The badge is a TextField directly under the TabHost whose text is all digits; the result is
     * null when none matches, and also when more than one matches.
     */
    private fun badge() = all(TextField::class.java, all(TabHost::class.java).single()).singleOrNull { it.parent is TabHost && it.text.matches(Regex("\\d+")) }?.text
    private fun send(header: CommentHeader, text: String) {
        type(all(EditText::class.java, header).single(), text)
        // The send button is the TextField showing the send icon inside the same header, so each
        // header sends its own text.
        tap(all(TextField::class.java, header).single { it.text == Icons.send })
    }

    // anna's photo 201 through its notification, then the photo's comments
    private fun openPhotoComments() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabNoti)
        waitFor("notifications") { shows("Commented on your photo") }
        // The notification's ImageView, not its text, is tapped to open the photo.
        tap(all(com.fenvoto.youpicandroid.view.ImageView::class.java, node("Commented on your photo")).single())
        waitFor("photo") { all(ActionButtons::class.java).any { it.id == 201L } }
        tap(all(ActionButtons::class.java).single { it.id == 201L }.comment)
        waitFor("comments") { shows("Stunning colours!") && shows("Thank you, Ben!") }
    }

    // Notifications tab -> Inbox -> anna's thread with ben
    private fun openThreadWithBen() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabNoti)
        waitFor("events") { shows("Inbox") }
        tap("Inbox")
        waitFor("inbox") { shows("Thanks Ben, it was a cold morning!") }
        tap("Thanks Ben, it was a cold morning!")
        waitFor("thread") { shows("Hi Anna, I love your fjord shot!") }
    }

    // anna opens the profile of name from her notifications, then its ⋯ menu
    private fun profileMenu(name: String) {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabNoti)
        waitFor("notifications") { shows(name) }
        tap(all(NotificationAvatar::class.java, node(name)).first())
        waitFor("profile") { shows(Icons.more) }
        tap(Icons.more)
    }

    @Test
    fun readWriteAndReplyToComments() {
        openPhotoComments()
        send(all(CommentHeader::class.java).single(), "Lovely light")
        waitFor("new comment") { shows("Lovely light") }
        assertTrue(y("Lovely light") < y("Stunning colours!"))
        // The new comment is top-level: by user 101, on target 201, with no replyTo.
        StubBackend.read { s -> s.comments.single { it.text == "Lovely light" } }.let { assertTrue(it.user == 101L && it.target == 201L && it.replyTo == null) }

        val parent = node("Stunning colours!") as CommentNode
        // Taps the first direct child of the comment node whose class is exactly the platform
        // ImageView; after this a CommentHeader is expected under that node.
        tap(all(ImageView::class.java, parent).first { it.parent === parent && it.javaClass == ImageView::class.java })
        send(all(CommentHeader::class.java).single { it.parent === parent }, "Glad you like it")
        waitFor("reply") { shows("Glad you like it") }
        assertTrue(node("Glad you like it").parent === parent)
        // The reply must sit inside the parent comment's node and be stored with replyTo 601.
        assertEquals(601L, StubBackend.read { s -> s.comments.single { it.text == "Glad you like it" }.replyTo })
    }

    @Test
    fun deleteOwnComment() {
        openPhotoComments()
        // Ben's comment has no remove icon as a direct child, while anna's own comment has one.
        assertTrue(all(TextField::class.java, node("Stunning colours!")).none { it.text == Icons.remove && it.parent === node("Stunning colours!") })
        tap(all(TextField::class.java, node("Thank you, Ben!")).single { it.text == Icons.remove })
        tap("Yes")
        waitFor("deleted") { toast() == "Comment deleted" }
        assertTrue(StubBackend.read { s -> s.comments.none { it.id == 602L } })
        waitFor("gone") { !shows("Thank you, Ben!") }
    }

    @Test
    fun sendAMessageFromAProfile() {
        profileMenu("Ben Okafor")
        pick("Message Ben Okafor")
        type(all(EditText::class.java, roots().first()).single(), "Coffee on Friday?")
        tap("Send")
        waitFor("sent") { toast() == "Message sent" }
        // A plain message is stored from 101 to 102 with hire false.
        StubBackend.read { s -> s.messages.single { it.text == "Coffee on Friday?" } }.let { assertTrue(it.fromUser == 101L && it.toUser == 102L && !it.hire) }
    }

    @Test
    fun inboxAndConversation() {
        openThreadWithBen()
        send(all(CommentHeader::class.java).single(), "See you at the fjord")
        waitFor("reply") { shows("See you at the fjord") }
        assertTrue(y("See you at the fjord") < y("Thanks Ben, it was a cold morning!"))
        StubBackend.read { s -> s.messages.single { it.text == "See you at the fjord" } }.let { assertTrue(it.fromUser == 101L && it.toUser == 102L) }
    }

    @Test
    fun hireAPhotographerAndTheWorkInbox() {
        profileMenu("Ben Okafor")
        pick("Hire Ben Okafor")
        // The hire dialog comes prefilled; its text is kept to find the message in the backend and
        // later in Ben's Work inbox.
        val text = all(EditText::class.java, roots().first()).single().text.toString()
        assertTrue(text.startsWith("Hi Ben Okafor, I have seen your photos"))
        tap("Send")
        waitFor("sent") { toast() == "Message sent" }
        // The hire message is stored with kind "hire", and after Ben logs in it appears in his
        // Work inbox.
        assertEquals("hire", StubBackend.read { s -> s.messages.single { it.text == text }.kind })

        login("ben", "ben12345")
        launch()
        tap(Icons.tabNoti)
        waitFor("events") { shows("Work") }
        tap("Work")
        waitFor("work inbox") { shows(text) }
    }

    @Test
    fun deleteAThread() {
        openThreadWithBen()
        tap(Icons.bin)
        tap("Yes")
        waitFor("deleted") { toast() == "Messages deleted" }
        // Deleting the thread is checked on messages 901 and 902, each of which must have 101 in
        // hiddenFor.
        assertTrue(StubBackend.read { s -> s.messages.filter { it.id == 901L || it.id == 902L }.all { 101L in it.hiddenFor } })
        waitFor("gone from the inbox") { !shows("Thanks Ben, it was a cold morning!") }
    }

    @Test
    fun notificationsAndBadges() {
        login("anna", "anna1234")
        launch()
        // The badge reads 3 before the tab is opened. Opening it marks all of anna's notifications
        // checked, and the badge then reads 1.
        waitFor("badge") { badge() == "3" }
        tap(Icons.tabNoti)
        waitFor("notifications") { shows("Favorited your photo") && shows("Commented on your photo") }
        waitFor("checked") { StubBackend.read { s -> s.notifications.filter { it.user == 101L }.all { it.checked } } }
        assertEquals("1", badge())
    }

    @Test
    fun theBadgesKeepPollingAfterACountCutHalfway() {
        login("anna", "anna1234")
        launch()
        waitFor("badge") { badge() == "3" }
        App.model.client.handler.removeCallbacksAndMessages(null) // the test hands the poll its next answer
        // A new unchecked Like for user 101 raises the backend's count, so the next successful
        // poll gives 4.
        StubBackend.read { s -> s.notifications += Notification(s.newId(), 101, 103, s.now, false, "Like", "Image", 202) }
        // The body stops after "msg", and reading past that point throws IOException, just as a
        // connection cut in the middle of the JSON would.
        val cut = object : ForwardingSource(Buffer().writeUtf8("{\"noti\": 2, \"msg\"")) {
            override fun read(sink: Buffer, byteCount: Long) = super.read(sink, byteCount).also { if (it == -1L) throw IOException("unexpected end of stream") }
        }
        val request = Request.Builder().url(backendUrl).build()
        // A content length of -1 leaves the body length unknown, so reading continues until the
        // source throws.
        val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(jsonMedia, -1L, Okio.buffer(cut))).build()
        // as OkHttp does, an exception out of the callback is only logged
        runCatching { MeFetchCountCallback(App.model.client, App.model.me, App.model.auth.currentSession!!).onResponse(App.model.client.http.newCall(request), response) }
        // Advances the main looper's clock by 31 seconds so a poll scheduled within that time
        // runs; the badge reaching 4 shows polling resumed after the broken response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor("the next count") { badge() == "4" }
    }

    // A list hands a notification row it scrolled away the next notification
    @Test
    fun aReusedNotificationShowsThePhotoOfTheNextOne() {
        login("anna", "anna1234")
        // Loads photos 201 and 202 into the image cache first, so only 999999 is missing when the
        // row is updated.
        listOf(201L, 202L).forEach { App.model.resource.image(it) }
        waitFor("the photos") { listOf(201L, 202L).all { App.model.resource.imageCache[it]?.get() != null } }
        // The row is built from this Signal, then receives two updates: first a photo that is not
        // cached, then 202. Its ImageView must end on 202 and not stay on the uncached id.
        val notification = Signal(NotificationResponse(1, Date(), false, "Like", 201, ResourceType.Image, 103))
        val row = NotificationNode(notification)
        notification.update(NotificationResponse(2, Date(), false, "Like", 999999, ResourceType.Image, 103)) // a photo not loaded yet
        notification.update(NotificationResponse(3, Date(), false, "Like", 202, ResourceType.Image, 103))
        // Exactly one app ImageView must be in the row; its imageId field is read by reflection.
        assertEquals(202L, views(row).filterIsInstance<com.fenvoto.youpicandroid.view.ImageView>().map { ReflectionHelpers.getField<Long>(it, "imageId") }.single())
    }
}
