/*
 * Handles the server's answer to sending a message to another user. A failed request, a failed
 * status or an unparseable body each end in a failure toast. A successful body is read as the new
 * message id. On the UI thread, a local MessageResponse is then built and cached under that id. It
 * is appended to the conversation flow, and it replaces that user's entry in the inbox flow.
 */
package com.fenvoto.youpicandroid.page.type

import android.util.Log
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.Client
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.MessageResponse
import com.fenvoto.youpicandroid.model.UserModel
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.Date

/**
 * id is the other user: it is the recipient of the built message and the key of its conversation.
 */
class InboxSendMessageCallback(private val client: Client, private val userModel: UserModel, private val text: String, private val id: Long): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { toast("Could not send your message") }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        // The body is closed in the finally block on every path, including after parse errors.
        try {
            if (response.isSuccessful && body != null) {
                val messageId = client.gson.fromJson(body.byteStream().reader(), Long::class.java)
                // Cache and flow changes and toasts all run on the UI thread.
                uiThread {
                    if (messageId == null) {
                        toast("Could not send your message")
                    } else {
                        messageId?.let {
                            // Sender is the current session id, or 0 with no session; the
                            // timestamp is local time.
                            val message = MessageResponse(it, text, Date(), userModel.model.auth.currentSession?.id ?: 0, id, false)
                            userModel.model.resource.messageCache.put(it, Signal(message))
                            val convFlow = userModel.conversation(id)
                            // Only flows that already hold content are updated.
                            if (convFlow.content.isNotEmpty())
                                convFlow.add(ElementType.Message, it)
                            val inFlow = userModel.inbox()
                            if (inFlow.content.isNotEmpty()) {
                                // Replace the inbox entry of this conversation with the new message
                                val toRemoveItem = inFlow.content.firstOrNull {
                                    val m = userModel.model.resource.messageCache[it.id]?.get()
                                    m != null && (m.fromUser == id || m.toUser == id)
                                }
                                if (toRemoveItem != null)
                                    inFlow.delete(ElementType.Message, toRemoveItem.id)
                                inFlow.add(ElementType.Message, it)
                            }
                            toast("Message sent")
                        } ?: kotlin.run {
                            toast("Could not send your message")
                        }
                    }
                }
            } else {
                body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread { toast("Could not send your message") }
            }
        } catch (e: Exception) {
            // Reading the body text is wrapped in runCatching, so a failed read logs null.
            Log.e("FenvoTo", "Failed to deserialize response: $e" + " (" + runCatching { body?.string() }.getOrNull() + ')')
            uiThread { toast("Could not send your message") }
        } finally { body?.close() }
    }
}
