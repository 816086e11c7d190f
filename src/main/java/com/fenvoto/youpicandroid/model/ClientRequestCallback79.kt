/*
 * Relays okhttp results to callback. A 2xx body is parsed by the client's Gson into a generic
 * value, and other statuses become an HttpException with the BackendError message. Parse failures
 * become parse_error. Each outcome is handed to uiThread, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback79 : Callback {
    /**
     * Both properties must be assigned before the call is enqueued, because reading either one
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var client: Client
    lateinit var callback: (Any?, Throwable?) -> Unit

    override fun onFailure(call: Call, e: IOException) = uiThread { callback(null, e) }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body !== null) {
                val result = client.gson.fromJson(body.byteStream().reader(), Any::class.java)
                uiThread {
                    if (result === null) callback(null, Exception("decode error")) else callback(result, null)
                }
            } else {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread { callback(null, HttpException(response.code(), error?.error ?: "")) }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
