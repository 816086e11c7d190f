/*
 * Sends and deletes direct messages between the signed-in user and another user through the
 * backend, and defines list renderers that draw message elements as inbox or message nodes.
 * sendMessage builds an authenticated POST from a text signal and passes the reply to
 * InboxSendMessageCallback, and newMessageDialog wraps it in an alert dialog whose edit field is
 * bound to that signal. deleteThreadDialog asks for confirmation, sends an authenticated DELETE
 * and pops the current page without waiting. When the reply arrives, it removes a cached inbox
 * entry for that user. OkHttp callbacks run off the main thread, so the inbox changes and toasts
 * inside them are wrapped in uiThread.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.PorterDuff
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.MessageType
import com.fenvoto.youpicandroid.model.backendUrl
import com.fenvoto.youpicandroid.model.backendVersion
import com.fenvoto.youpicandroid.model.versionHeader
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.view.list.flowRenderer
import com.fenvoto.youpicandroid.view.list.render.inboxNode
import com.fenvoto.youpicandroid.view.list.render.messageNode
import com.fenvoto.youpicandroid.view.list.render.workInboxNode
import com.fenvoto.youpicandroid.view.list.render.workMessageNode
import java.io.IOException
import java.io.InputStreamReader
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Each of the four renderers maps only ElementType.Message, and they differ just in the node used
 * to draw it.
 */
internal val workMessageRenderer = flowRenderer(
        ElementType.Message to workMessageNode
)

internal val messageRenderer = flowRenderer(
        ElementType.Message to messageNode
)

internal val inboxRenderer = flowRenderer(
        ElementType.Message to inboxNode
)

internal val workInboxRenderer = flowRenderer(
        ElementType.Message to workInboxNode
)

/**
 * Returns true once the request is queued, not when it succeeds; the outcome is handled by
 * InboxSendMessageCallback. Returns false without any network call when the signal holds null or
 * blank text such as "   ".
 */
fun sendMessage(userId: Long, messageSig: Signal<String>, hire: Boolean): Boolean {
    messageSig.get() ?: return false
    if(messageSig.value.isBlank()) return false
    val user = App.model.user
    // The text is read once here, so later edits to the signal change neither the request nor what
    // the callback receives.
    val msg = messageSig.value
    val client = user.model.client

    // Authenticated with the current session
    val req = Request.Builder()
            .url("$backendUrl/user/$userId/msg" + client.createQuery(
                    "context_id" to client.model.auth.currentSession?.id,
                    "session_token" to client.model.auth.currentSession?.token
            ))
            .addHeader(versionHeader, backendVersion)
            .post(client.jsonBody(
                    "message" to msg,
                    "type" to (if(hire) MessageType.Hire else MessageType.Message).query
            ))
            .build()

    // The callback gets the client, the user model, the sent text and the recipient id.
    client.http.newCall(req).enqueue(InboxSendMessageCallback(client, user, msg, userId))
    return true
}

/**
 * Shows nothing when no activity is attached. The edit field starts with defaultText.
 */
fun newMessageDialog(user: Long, isHire: Boolean, defaultText: String) {
    val activity = App.activity ?: return
    val b = AlertDialog.Builder(activity)
    val text = Signal(defaultText)

    b.setTitle(R.string.send_message)
    b.setPositiveButton(R.string.send) { d, _ ->
        sendMessage(user, text, isHire)
        // The dialog closes whether or not sendMessage accepted the text.
        d.dismiss()
    }
    b.setNegativeButton(R.string.cancel) { d, _ -> d.dismiss() }

    b.setView(LinearLayout(App.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(16f), dp(8f), dp(16f), 0)
        editText(text).also { t ->
            addView(t)
            t.setHint(R.string.message)
            // Tints the edit field's background drawable with a fixed colour using SRC_ATOP.
            t.background.setColorFilter(0xFF888888.toInt(), PorterDuff.Mode.SRC_ATOP)
            t.requestFocus()
        }
    })

    b.show()
}

/**
 * The DELETE body carries isHire alongside the session query.
 */
fun deleteThreadDialog(user: Long, isHire: Boolean) {
    val activity = App.activity ?: return
    val b = AlertDialog.Builder(activity)
    b.setTitle(R.string.remove_thread_title)
    b.setMessage(R.string.remove_thread_prompt)

    b.setPositiveButton(R.string.yes) {
        d, _ ->
        val userModel = App.model.user
        val client = userModel.model.client

        // Authenticated with the current session
        val req = Request.Builder()
                .url("$backendUrl/user/$user/msg" + client.createQuery(
                        "context_id" to client.model.auth.currentSession?.id,
                        "session_token" to client.model.auth.currentSession?.token
                ))
                .addHeader(versionHeader, backendVersion)
                .delete(client.jsonBody("isHire" to isHire))
                .build()

        client.http.newCall(req).enqueue(object: Callback {
            override fun onResponse(call: Call, resp: Response) {
                val body = resp.body()
                try {
                    if (resp.isSuccessful && body != null) {
                        // The success body is read as Unit, so only a non-null parse counts as
                        // success. A JSON null body yields null and the failure toast.
                        val result: Unit? = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                        uiThread {
                            if (result != null) {
                                val inbox = userModel.inbox()
                                // Entries whose message is not in messageCache are skipped. Only
                                // the first entry whose message has this user as sender or
                                // recipient is deleted, even if more match.
                                inbox.content.firstOrNull { item ->
                                    val s = userModel.model.resource.messageCache[item.id]
                                    val msg = s?.get()
                                    if (msg != null && (msg.fromUser == user || msg.toUser == user)) {
                                        return@firstOrNull true
                                    }
                                    false
                                }?.also { item ->
                                    inbox.delete(item.type, item.id)
                                }
                                toast("Messages deleted")
                            } else toast("Failed to delete your messages")
                        }
                    } else {
                        // Parsed only so that a malformed error body gets logged below
                        body?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }
                        uiThread { toast("Failed to delete your messages") }
                    }
                } catch (e: Exception) {
                    // The stream may already be consumed, so runCatching keeps a failing body read
                    // from breaking the log call.
                    Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
                    uiThread { toast("Failed to delete your messages") }
                } finally { body?.close() }
            }

            override fun onFailure(call: Call, e: IOException?) {
                // A null exception takes the same removal and "Messages deleted" path as a
                // successful reply. A non-null one shows the failure toast.
                uiThread { if (e == null) {
                    val inbox = userModel.inbox()
                    inbox.content.firstOrNull { item ->
                        val s = userModel.model.resource.messageCache[item.id]
                        val msg = s?.get()
                        if (msg != null && (msg.fromUser == user || msg.toUser == user)) {
                            return@firstOrNull true
                        }
                        false
                    }?.also { item ->
                        inbox.delete(item.type, item.id)
                    }
                    toast("Messages deleted")
                } else toast("Failed to delete your messages") }
            }
        })
        // The page is popped as soon as the request is queued, before any reply, so the callbacks
        // update the inbox after the page is gone.
        popPage()
        d.dismiss()
    }
    b.setNegativeButton(R.string.no) { d, _ -> d.dismiss()  }

    b.show()
}
