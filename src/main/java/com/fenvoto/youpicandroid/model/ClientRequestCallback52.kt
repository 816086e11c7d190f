/*
 * Bridges OkHttp to a (T?, Throwable?) callback, handing off through uiThread. A successful
 * response with a body is decoded from UTF-8 with the client's Gson into type. Other statuses
 * become an HttpException carrying the BackendError message, and decoding failures become
 * parse_error.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// JSON response callback: parses the body with Gson and returns the result on the UI thread.
class ClientRequestCallback52<T>(
    private val client: Client,
    private val callback: (T?, Throwable?) -> Unit,
    private val type: Type
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        uiThread { callback(null, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val reader = InputStreamReader(body.byteStream(), Charsets.UTF_8)
                // Because T is erased, as? T does not check the runtime type, so the value is
                // whatever Gson built for type. Only a null result reaches the decode error
                // branch.
                @Suppress("UNCHECKED_CAST")
                val parsed = client.gson.fromJson(reader, type) as? T
                uiThread {
                    if (parsed == null) callback(null, Exception("decode error"))
                    else callback(parsed, null)
                }
            } else {
                val err: BackendError? =
                    body?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }
                uiThread { callback(null, HttpException(response.code(), err?.error.orEmpty())) }
            }
        } catch (e: Exception) {
            // This runs before the finally block closes the body, so any unread text can still be
            // logged.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
