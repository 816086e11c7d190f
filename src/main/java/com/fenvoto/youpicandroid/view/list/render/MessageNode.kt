/*
 * Builds the list rows for messages and for inbox entries. Each of the four public factories
 * ignores the Flow and calls messageView with two flags. The inbox flag makes the row stand for a
 * conversation: it shows the other user, clips the text to two lines and opens the conversation on
 * tap. The work flag is only passed on to the conversation page. messageView maps the id signal to
 * a message signal through the resource cache, drives the header from it, and fills the text and
 * time views each time a message arrives.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.MessageResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.ConversationPage
import com.fenvoto.youpicandroid.style.statsHeaderBarHeight
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.profileMiniHeader

val inboxNode: (Flow, Signal<Long>) -> View = { _, id -> messageView(id, true, false) }
val workInboxNode: (Flow, Signal<Long>) -> View = { _, id -> messageView(id, true, true) }
val messageNode: (Flow, Signal<Long>) -> View = { _, id -> messageView(id, false, false) }
val workMessageNode: (Flow, Signal<Long>) -> View = { _, id -> messageView(id, false, true) }

/**
 * Gives the conversation partner as seen from the signed-in user: the recipient when the user sent
 * the message, otherwise the sender.
 */
private fun MessageResponse.otherUser() = if (App.model.me.isMe(fromUser)) toUser else fromUser

/**
 * A message with its sender; in the inbox it stands for the conversation with the other user and opens it
 */
private fun messageView(id: Signal<Long>, inbox: Boolean, work: Boolean) = VBox(4f, 12f, alignLeft).apply {
    // An id with no cached message maps to a new Signal() rather than null, so the chain below
    // always has a signal to follow.
    val message = id.then { App.model.resource.messageCache[it] ?: Signal() }
    // Inside the inbox the header names the other party. Elsewhere it names the sender, so each
    // message in a conversation shows its own author.
    addView(profileMiniHeader(message.then { App.model.resource.user(if (inbox) it.otherUser() else it.fromUser) },
        statsHeaderBarHeight, Color.BLACK, !inbox))
    val text = v(TextView(App.context)) {
        setTextColor(Color.DKGRAY)
        setFontSize(14f)
        if (inbox) {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
    }
    val time = v(TextView(App.context)) {
        setTextColor(Color.GRAY)
        setFontSize(11f)
    }
    // This VBox is the subscription's owner and comes back as box. Each message rewrites the text
    // and time. In the inbox it also replaces the click listener, so the tap opens the
    // conversation with the partner of the latest message.
    message.subscribeWeak(this) { box, m ->
        text.text = m.text
        // The relative time is computed only when a message arrives, so the shown age stays fixed
        // until the signal fires again.
        time.text = timeSince(m.created)
        if (inbox) box.setOnClickListener { pushPage(ConversationPage.withUser(m.otherUser(), work)) }
    }
}
