/*
 * Typed OkHttp handler that decodes a 2xx body into the caller's Type and reports the result or an
 * error to f through uiThread. Error statuses become an HttpException with the body's error text,
 * decode exceptions become parse_error, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * type must describe T, since fromJson casts its result to T unchecked and a mismatch surfaces
 * only where f uses the value.
 */
class ClientRequestCallback19<T>(val f: (T?, Exception?) -> Unit, private val client: Client, private val type: Type) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { f(null, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The payload is decoded as the type the caller asked for
                val o = client.gson.fromJson<T>(body.byteStream().reader(Charsets.UTF_8), type)
                uiThread {
                    if (o == null) {
                        f(null, Exception("decode error"))
                    } else {
                        f(o, null)
                    }
                }
            } else {
                // An empty error body decodes to null, which orEmpty turns into an empty
                // HttpException message.
                val error = if (body != null) {
                    client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), BackendError::class.java)
                } else {
                    null
                }
                uiThread { f(null, HttpException(response.code(), error?.error.orEmpty())) }
            }
        } catch (e: Exception) {
            // runCatching keeps a failing re-read of the body from escaping the catch; the user
            // still gets parse_error.
            Log.e("FenvoTo", "Failed to deserialize response: $e" + " (" + runCatching { body?.string() }.getOrNull() + ")")
            uiThread { f(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
