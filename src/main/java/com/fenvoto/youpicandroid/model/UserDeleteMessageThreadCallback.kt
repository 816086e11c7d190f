/*
 * Handles the reply to deleting the message thread with withUser. When the server confirms, it
 * finds the inbox entry whose cached message was sent by or to withUser, removes it and then
 * reports through f. Error statuses, an empty parse result and deserialization exceptions report
 * false. All calls to f run on the UI thread, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserDeleteMessageThreadCallback(
    private val f: (Boolean) -> Unit,
    private val withUser: Long,
    private val userModel: UserModel,
    private val client: Client
) : Callback {

    override fun onFailure(call: Call, e: IOException) = uiThread {
        if (e == null) {
            val inbox = userModel.inbox()
            val message: FlowItem? = inbox.content.find {
                val message = userModel.model.resource.messageCache.get(it.id)?.get()
                message != null && (message.fromUser == withUser || message.toUser == withUser)
            }

            if (message != null) {
                inbox.delete(message.type, message.id)
            }

            f(true)
        } else f(false)
    }

    override fun onResponse(call: Call, response: Response) = try {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // A null result, as Gson gives for an empty body, counts as failure even when the
            // status is a success.
            val result: Unit? = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)
            uiThread {
                if (result == null) f(false)
                else {
                    val flow = userModel.inbox()
                    // Only the first inbox item whose cached message was sent by or to withUser is
                    // found. Items with no cached message never match.
                    val message: FlowItem? = flow.content.find {
                        val message = userModel.model.resource.messageCache.get(it.id)?.get()
                        message != null && (message.fromUser == withUser || message.toUser == withUser)
                    }

                    if (message != null) {
                        flow.delete(message.type, message.id)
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
