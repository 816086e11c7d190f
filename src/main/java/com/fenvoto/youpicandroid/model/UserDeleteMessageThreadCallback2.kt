/*
 * Handles the reply to deleting the message thread with peerId. When the delete succeeds, it
 * removes from the inbox flow the first item whose cached message was sent by or to peerId, then
 * calls f(true). A non-success status, a null result or a parse exception call f(false). All work
 * happens in uiThread blocks, and the response body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserDeleteMessageThreadCallback2(
        private val userModel: UserModel,
        private val client: Client,
        private val peerId: Long,
        private val f: (Boolean) -> Unit
): Callback {
    /**
     * Unlike the other callbacks, e is nullable here: a non-null IOException reports false, while
     * null takes the same inbox-removal path as a successful response.
     */
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            if(e != null) {
                f(false)
            }else{
                // Without an error the conversation with the peer is dropped from the inbox
                val inbox = userModel.inbox()
                // Only the first matching item is removed. An item with no cached message gives a
                // null msg, and null == peerId is false, so that item never matches.
                val item = inbox.content.firstOrNull {
                    val msg = userModel.model.resource.messageCache.get(it.id)?.get()
                    msg?.fromUser == peerId
                    || msg?.toUser == peerId
                }
                if(item != null)
                    // The item's own type is passed, not a fixed ElementType.Message.
                    inbox.delete(item.type, item.id)
                f(true)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The body is parsed as Unit, so success depends only on the parse returning
                // non-null, for example not an empty or JSON-null body.
                val result = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (result != null) {
                        val inbox = userModel.inbox()
                        val item = inbox.content.firstOrNull {
                            val msg = userModel.model.resource.messageCache.get(it.id)?.get()
                            msg?.fromUser == peerId
                            || msg?.toUser == peerId
                        }
                        if(item != null)
                            inbox.delete(item.type, item.id)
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
            // Wrapping string() in runCatching keeps the logging itself from throwing if the
            // stream was already read by fromJson.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { f(false) }
        } finally { body?.close() }
    }
}
