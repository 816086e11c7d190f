/*
 * Fetches a resource's content text and pushes it into the content Signal once decoded. Gson
 * parses a successful body as a String. Only a non-null result reaches content.update, which runs
 * inside uiThread. Other statuses are parsed as BackendError to form an HttpException from the
 * code and message. Any exception raised while parsing is logged, and finally closes the body for
 * every outcome.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ResourceContentCallback2(private val client: Client,
                      private val content: Signal<String>
) : Callback {

    // Errors are created but not reported to anyone.
    override fun onFailure(call: Call, e: IOException) {
        uiThread { val error: Throwable = e }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()
        try {
            // Both checks are required: a success code without a body is handled like an error
            // reply with a blank message.
            if (response.isSuccessful && responseBody != null) {
                val v: String? = client.gson.fromJson(
                        responseBody.byteStream().reader(),
                        String::class.java)
                uiThread {
                    if (v == null) {
                        val error: Throwable = Exception("decode error")
                    } else {
                        content.update(v)
                    }
                }
            } else {
                val e = if (responseBody != null) {
                    client.gson.fromJson(
                            responseBody.byteStream().reader(),
                            BackendError::class.java)
                } else null
                uiThread {
                    val error: Throwable = HttpException(response.code(), e?.error ?: "")
                }
            }
        } catch (e: Exception) {
            // Reading the body again may fail after partial consumption; runCatching turns that
            // into null in the log line.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread { val error: Throwable = Exception("parse_error") }
        } finally { responseBody?.close() }
    }
}
