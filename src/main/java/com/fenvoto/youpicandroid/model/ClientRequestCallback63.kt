/*
 * Turns an OkHttp response into one call of f through uiThread. f gets either the untyped Gson
 * value of a successful body or an Exception describing a transport, HTTP or decoding failure.
 */
package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

class ClientRequestCallback63(private val client: Client, private val f: (Any?, java.lang.Exception?) -> Unit) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) = uiThread { f(null, e) }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()

        try {
            if (response.isSuccessful && body != null) {
                // Only a 2xx status with a body reaches decoding, and Any leaves the result as
                // Gson's generic maps, lists and primitives.
                val result: Any? = client.gson.fromJson(body.byteStream().reader(), Any::class.java)
                uiThread {
                    if (result == null)
                        f(null, Exception("decode error"))
                    else
                        f(result, null)
                }
            } else {
                // The error body is optional, and without it, or without an error field, the
                // HttpException message is "".
                val error = body?.byteStream()?.reader()?.let {
                    client.gson.fromJson(it, BackendError::class.java)
                }
                uiThread {
                    f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // If the error body itself is not valid JSON, the caller gets parse_error instead of
            // an HttpException.
            android.util.Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { f(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
