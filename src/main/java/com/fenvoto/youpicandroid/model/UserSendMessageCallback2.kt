/*
 * Handles the reply to sending text to userId. The server's reply is parsed as the new message's
 * Long id. A MessageResponse is then built locally from text, the current time, the session user
 * (0 if none) and userId, and is cached. The conversation and inbox flows are then patched to show
 * the new message. The inbox keeps one entry per peer: any older entry for userId is deleted
 * before the new id is added. A network failure, non-success status, null id or parse error ends
 * in f(false).
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserSendMessageCallback2(
        private val userModel: UserModel,
        private val client: Client,
        private val userId: Long,
        private val text: String,
        private val f: (Boolean) -> Unit
): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val result = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Long::class.java)
                uiThread {
                    if (result != null) {
                        // The timestamp is the device clock when the reply arrives, not a server
                        // value, and the sender id falls back to 0 without a session.
                        userModel.model.resource.messageCache.put(result, Signal(MessageResponse(result, text, Date(), userModel.model.auth.currentSession?.id ?: 0, userId, false)))
                        val conversation = userModel.conversation(userId)
                        // Only a conversation that already holds items gets the new id; an empty
                        // flow is left as is.
                        if(conversation.content.isNotEmpty())
                            conversation.add(ElementType.Message, result)
                        val inbox = userModel.inbox()
                        if(inbox.content.isNotEmpty()) {
                            // The new id is cached but not yet in the inbox, so any match here is
                            // an older entry for the same peer.
                            val existing = inbox.content.firstOrNull {
                                val msg = userModel.model.resource.messageCache.get(it.id)?.get()
                                msg?.fromUser == userId
                                || msg?.toUser == userId
                            }
                            if(existing != null)
                                // Deleting and then adding leaves one entry per peer. For example,
                                // an inbox of m5 (peer 7) and m9 (peer 3) plus a new id 12 to peer
                                // 7 becomes m9 and 12.
                                inbox.delete(ElementType.Message, existing.id)
                            inbox.add(ElementType.Message, result)
                        }
                        f(true)
                    } else {
                        f(false)
                    }
                }
            } else {
                val error = if (body != null) client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), BackendError::class.java) else null
                uiThread {
                    f(false)
                }
            }
        }catch(e: Exception){
            // The body is re-read only for the log line, and runCatching turns a failed read into
            // null.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { f(false) }
        } finally { body?.close() }
    }
}
