/*
 * Turns the HTTP reply to a user-creation request into a token or an error for the callback f. The
 * body is parsed as a single JSON string on OkHttp's callback thread, and f is always invoked
 * through uiThread. A non-success reply becomes an HttpException carrying the status code and the
 * backend's error text, and any parse exception becomes a generic parse_error. The body is closed
 * in the finally block on every path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log

import com.fenvoto.youpicandroid.util.uiThread

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AuthCreateUserCallback(
    private val client: Client,
    private val f: (String?, Throwable?) -> Unit,
): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
           f(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val data = response.body()

        try {
            if (response.isSuccessful && data != null) {
                val token = client.gson.fromJson(data.byteStream().reader(), String::class.java)

                uiThread {
                    if (token != null) {
                        f(token, null)
                    } else {
                        f(null, java.lang.Exception("decode error"))
                    }
                }
            } else {
                // Deserialize error.
                val e = data
                    ?.byteStream()
                    ?.reader()
                    ?.let { client.gson.fromJson(it, BackendError::class.java) }

                uiThread {
                    // If there is no body or the BackendError has no error text, the message falls
                    // back to empty, so a bare 500 reply gives HttpException(500, "").
                    f(null, HttpException(response.code(), e?.error ?: ""))
                }
            }
        } catch (e: java.lang.Exception) {
            // The body is re-read only for the log message; runCatching keeps a second read of a
            // partly consumed stream from throwing out of the catch block.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { data?.string() }.getOrNull()})")

            uiThread {
                f(null, java.lang.Exception("parse_error"))
            }
        } finally { data?.close() }
    }
}
