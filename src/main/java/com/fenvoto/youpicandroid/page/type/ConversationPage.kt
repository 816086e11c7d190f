/*
 * Builds a chat page with one user. A flag chooses between the regular and the work conversation,
 * and the same flag picks the renderer and the message type given to the header. A bin button in
 * the title bar opens the delete dialog for that thread, and the title follows the user signal.
 * The page stores the user id and the flag so build can recreate it.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.MessageType
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.messageHeader

/**
 * The messages with one user (the work thread when work is set), newest first under the reply box
 */
object ConversationPage : Page.Type() {
    /**
     * The flag is saved as 1 or 0; any other int read back counts as false.
     */
    override fun build(parcel: Parcel) = withUser(parcel.readLong(), parcel.readInt() == 1)

    fun withUser(userId: Long, work: Boolean): Page = object : Page(this, VBox().apply {
        setBackgroundColor(Color.WHITE)
        val delete = iconButton(Icons.bin, Color.DKGRAY, 20f).apply { onClick { deleteThreadDialog(userId, work) } }
        // The title prefers displayName, then name, and shows nothing when both are null.
        v(backTitleBar(App.model.resource.user(userId).map { it.displayName ?: it.name ?: "" }, right = delete,
            rightMargin = dp(16f)), MATCH_PARENT)
        v(flowView(if (work) App.model.user.workConversation(userId) else App.model.user.conversation(userId),
            if (work) workMessageRenderer else messageRenderer, LinearLayout(dp(12f)),
            messageHeader(userId, if (work) MessageType.HireResponse else MessageType.Message)), MATCH_PARENT, MATCH_PARENT)
    }) {
        override fun store(parcel: Parcel) {
            parcel.writeLong(userId)
            parcel.writeInt(if (work) 1 else 0)
        }
    }
}
