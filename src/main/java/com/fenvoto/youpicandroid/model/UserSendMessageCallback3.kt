/*
 * Handles the reply to sending text to user id. The server returns the new message id, which is
 * used to build and cache a local message record, append it to the open conversation and replace
 * the thread's entry in the inbox. The sender is the current session's id, or 0 when there is no
 * session. Every outcome reaches f on the UI thread, with false for network errors, error
 * statuses, a null id or parse exceptions, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserSendMessageCallback3(
    private val f: (Boolean) -> Unit,
    private val id: Long,
    private val text: String,
    private val userModel: UserModel,
    private val client: Client
) : Callback {

    override fun onFailure(call: Call, e: IOException) = uiThread {
        f(false)
    }

    override fun onResponse(call: Call, response: Response) = try {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            val messageId: Long? = client.gson.fromJson(body.byteStream().reader(), Long::class.javaObjectType)
            uiThread {
                if (messageId == null) f(false)
                else {
                    val messageResponse = MessageResponse(
                        messageId,
                        text,
                        Date(),
                        userModel.model.auth.currentSession?.id ?: 0,
                        id,
                        false
                    )
                    userModel.model.resource.messageCache.put(messageId, Signal(messageResponse))
                    val flow = userModel.conversation(id)
                    // An empty conversation flow is left untouched, so the message is only
                    // appended to a list that already has content.
                    if (flow.content.isNotEmpty()) flow.add(ElementType.Message, messageId)
                    val inbox = userModel.inbox()
                    if (inbox.content.isNotEmpty()) {
                        // The new message replaces the thread's previous entry in the inbox
                        inbox.content.find {
                            val message = userModel.model.resource.messageCache.get(it.id)?.get()
                            message != null && (message.fromUser == id || message.toUser == id)
                        }?.let { inbox.delete(ElementType.Message, it.id) }
                        // It is added only after the thread's earlier entry, if there is one, has
                        // been deleted, so it takes that entry's place.
                        inbox.add(ElementType.Message, messageId)
                    }

                    f(true)
                }
            }
        } else {
            val e = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
            uiThread {
                f(false)
            }
        }
    } catch (e: Exception) {
        Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { response.body()?.string() }.getOrNull()})")
        uiThread {
            f(false)
        }
    } finally { response.body()?.close() }

}
