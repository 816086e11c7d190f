/*
 * Handles the server's reply to sending a private message to the user with the given id. The body
 * is parsed as the new message id. On success, a local MessageResponse is cached, and the
 * already-loaded conversation and inbox lists are updated in place. Every outcome ends by calling
 * then on the UI thread. A failure toast comes first unless the message was stored. The body is
 * closed in finally whether parsing succeeds or not.
 */
package com.fenvoto.youpicandroid.view

import android.util.Log

import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.Client
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.MessageResponse
import com.fenvoto.youpicandroid.model.UserModel
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread

import java.io.IOException
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SendMessageCallback(
        private val client: Client,
        private val model: UserModel,
        private val text: String,
        private val id: Long,
        private val then: () -> Unit): Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            // A non-2xx status or missing body means failure. Any error body is read as
            // BackendError before the failure toast.
            if (!response.isSuccessful || body == null) {
                body?.let {
                    client.gson.fromJson(it.byteStream().reader(), BackendError::class.java)
                }
                uiThread {
                    toast("Could not send your message")
                    then()
                }
            } else {
                // A successful body is a bare JSON number. The boxed Long type turns a JSON null
                // into null rather than an exception.
                val messageId = client.gson.fromJson(body.byteStream().reader(), Long::class.javaObjectType)
                uiThread {
                    if (messageId == null) {
                        toast("Could not send your message")
                        then()
                    } else {
                        // The local copy uses the current time, the session user as sender (0
                        // without a session) and id as recipient, and it starts unhidden.
                        messageId?.also { messageId ->
                            val message = MessageResponse(
                                    id = messageId,
                                    text = text,
                                    created = Date(),
                                    fromUser = this.model.model.auth.currentSession?.id ?: 0,
                                    toUser = id,
                                    hide = false)
                            // The message is cached before any list holds its id, so list items
                            // can be resolved right away.
                            this.model.model.resource.messageCache.put(messageId, Signal(message))
                            this.model.conversation(id).also {
                                // An empty conversation list is left untouched. Otherwise, the new
                                // id is appended.
                                if (it.content.isNotEmpty()) it.add(ElementType.Message, messageId)
                            }
                            // Replace the inbox entry of the conversation with this user by the new message
                            this.model.inbox().also {
                                // An empty inbox is skipped. Otherwise, the first entry whose
                                // cached message has this user as sender or recipient is removed,
                                // then the new id is added. For example, with entries for users 4
                                // and 5 and a new message to 5, the old entry for 5 is dropped and
                                // the new one is added.
                                if (it.content.isNotEmpty()) {
                                    it.content
                                            .find {
                                                // Entries whose message is missing from the cache
                                                // never match, so they stay.
                                                val message = this.model.model.resource.messageCache[it.id]?.get()
                                                message?.fromUser == this.id ||
                                                        message?.toUser == this.id
                                            }
                                            ?.also { item -> it.delete(ElementType.Message, item.id) }
                                    it.add(ElementType.Message, messageId)
                                }
                            }
                            then()
                        } ?: run {
                            toast("Could not send your message")
                            then()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Parse or update exceptions are logged, with the body text when it is still readable,
            // then treated as a failed send.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                toast("Could not send your message")
                then()
            }
        } finally { body?.close() }
    }

    /**
     * Connection-level failures show the same toast and still call then on the UI thread.
     */
    override fun onFailure(call: Call, e: IOException) = uiThread {
        toast("Could not send your message")
        then()
    }
}
