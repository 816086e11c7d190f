/*
 * Turns each OkHttp outcome into one call of f scheduled through uiThread: network failures pass
 * their IOException, successful bodies are decoded to a generic JSON value, and error statuses are
 * wrapped in an HttpException. The finally block closes the body whichever branch ran.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Decodes the response body and reports the result or the error to f on the UI thread.
class ClientRequestCallback12(
        internal val client: Client,
        internal val f: (Any?, Exception?) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { f(null, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful() && body != null) {
                val result = client.gson.fromJson(body.byteStream().reader(), Any::class.java)
                uiThread {
                    // Because f returns Unit, the let branch never yields null, so the elvis
                    // fallback runs only when result itself is null.
                    result?.let { f(it, null) } ?: f(null, Exception("decode error"))
                }
            } else {
                val error = body?.byteStream()?.reader()?.let { client.gson.fromJson(it, BackendError::class.java) }
                uiThread {
                    f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // Reached when Gson throws, including on a non-JSON error body, so that case reports
            // parse_error instead of its status code.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
