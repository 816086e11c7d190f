/*
 * Converts an OkHttp response into f(value, null) or f(null, error) through uiThread. A 2xx body
 * is decoded into the given Type with the client's Gson, and other statuses map to HttpException.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback6<T>(private val f: (T?, Throwable?) -> Unit, private val client: Client, private val type: Type): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { f(null, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Kotlin's reader() decodes the stream as UTF-8. Gson's generic return is inferred
                // as T? without a runtime type check against T.
                val entity: T? = client.gson.fromJson(body.byteStream().reader(), type)
                uiThread {
                    if (entity == null) {
                        f(null, Exception("decode error"))
                    } else {
                        f(entity, null)
                    }
                }
            } else {
                // The error body is parsed only when present, and the message defaults to "" when
                // BackendError or its error field is absent.
                val error: BackendError? = body?.let { client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) }
                uiThread {
                    f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // Reached for decoding failures in either branch, and the caller sees only
            // parse_error.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
