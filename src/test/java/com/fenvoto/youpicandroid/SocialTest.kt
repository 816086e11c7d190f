package com.fenvoto.youpicandroid

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.CommentHeader
import com.fenvoto.youpicandroid.view.TabHost
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.list.render.CommentNode
import com.fenvoto.youpicandroid.view.list.render.NotificationAvatar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.backend.StubBackend

class SocialTest : AppHarness() {
    private fun y(label: String) = IntArray(2).also { find(label).getLocationOnScreen(it) }[1]
    private fun node(label: String) = find(label).parent as View
    private fun send(header: CommentHeader, text: String) {
        type(all(EditText::class.java, header).single(), text)
        tap(all(TextField::class.java, header).single { it.text == Icons.send })
    }

    // anna's photo 201 through its notification, then the photo's comments
    private fun openPhotoComments() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabNoti)
        waitFor("notifications") { shows("Commented on your photo") }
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
        StubBackend.read { s -> s.comments.single { it.text == "Lovely light" } }.let { assertTrue(it.user == 101L && it.target == 201L && it.replyTo == null) }

        val parent = node("Stunning colours!") as CommentNode
        tap(all(ImageView::class.java, parent).first { it.parent === parent && it.javaClass == ImageView::class.java })
        send(all(CommentHeader::class.java).single { it.parent === parent }, "Glad you like it")
        waitFor("reply") { shows("Glad you like it") }
        assertTrue(node("Glad you like it").parent === parent)
        assertEquals(601L, StubBackend.read { s -> s.comments.single { it.text == "Glad you like it" }.replyTo })
    }

    @Test
    fun deleteOwnComment() {
        openPhotoComments()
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
        val text = all(EditText::class.java, roots().first()).single().text.toString()
        assertTrue(text.startsWith("Hi Ben Okafor, I have seen your photos"))
        tap("Send")
        waitFor("sent") { toast() == "Message sent" }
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
        assertTrue(StubBackend.read { s -> s.messages.filter { it.id == 901L || it.id == 902L }.all { 101L in it.hiddenFor } })
        waitFor("gone from the inbox") { !shows("Thanks Ben, it was a cold morning!") }
    }

    @Test
    fun notificationsAndBadges() {
        login("anna", "anna1234")
        launch()
        val badge = { all(TextField::class.java, all(TabHost::class.java).single()).singleOrNull { it.parent is TabHost && it.text.matches(Regex("\\d+")) }?.text }
        waitFor("badge") { badge() == "3" }
        tap(Icons.tabNoti)
        waitFor("notifications") { shows("Favorited your photo") && shows("Commented on your photo") }
        waitFor("checked") { StubBackend.read { s -> s.notifications.filter { it.user == 101L }.all { it.checked } } }
        assertEquals("1", badge())
    }
}
