/*
 * Handles the OkHttp reply to a send-message request. On success it reads the new message's id
 * from the JSON body. Then, inside uiThread, it caches a locally built MessageResponse, appends it
 * to an already loaded conversation and moves that user's thread to the top of the inbox. Network
 * failure, a non-success status and a parse exception each end by passing false to callback
 * through uiThread. The body is closed in finally whatever happens.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date

class UserSendMessageCallback(
    val callback: (Boolean) -> Unit,
    val id: Long,
    val text: String,
    val userModel: UserModel,
    val client: Client
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            callback(false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The body is read as a bare JSON number. Asking Gson for java.lang.Long lets an
                // empty body come back as null instead of failing on a primitive.
                val v: Long? = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Long::class.javaObjectType)
                uiThread {
                    if (v == null) {
                        callback(false)
                        return@uiThread
                    }

                    if (v is Long) {
                        val session = userModel.model.auth.currentSession
                        // The sender falls back to 0 when no session is current, and the read flag
                        // starts false.
                        val message = MessageResponse(
                            v,
                            text,
                            Date(),
                            session?.id ?: 0L,
                            id,
                            false
                        )
                        userModel.model.resource.messageCache[v] = Signal(message)
                        val conversationContent = userModel.conversation(id)
                        // A conversation with no content is left untouched.
                        if (conversationContent.content.isNotEmpty()) {
                            conversationContent.add(ElementType.Message, v)
                        }

                        // Move the conversation with this user to the top of the inbox
                        val inboxContent = userModel.inbox()
                        if (inboxContent.content.isNotEmpty()) {
                            // Finds the inbox entry whose cached message was sent to or from this
                            // user. An entry missing from messageCache yields null and never
                            // matches.
                            val item = inboxContent.content.find {
                                val m: MessageResponse? = userModel.model.resource.messageCache[it.id]?.get()
                                m?.fromUser == id || m?.toUser == id
                            }
                            if (item != null) {
                                inboxContent.delete(ElementType.Message, item.id)
                            }
                            inboxContent.add(ElementType.Message, v)
                        }
                        callback(true)
                    } else {
                        callback(false)
                    }
                }
            } else {
                val err = if (body != null) {
                    client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), BackendError::class.java)
                } else null
                uiThread {
                    callback(false)
                }
            }
        } catch (e: Exception) {
            // Reading the body again is wrapped in runCatching, so building the log line cannot
            // throw.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                callback(false)
            }
        } finally { body?.close() }
    }
}
