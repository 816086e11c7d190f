/*
 * Typed variant of the response handler: 2xx bodies are decoded with the given Type and sent to f
 * as T, other statuses become an HttpException, and decode failures become parse_error. Deliveries
 * go through uiThread, and finally closes the body whichever branch ran.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback28 <T>(private val f: (T?, Exception?) -> Unit, private val client: Client, private val type: Type) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { f(null, e) }
    }

    override fun onResponse(call: Call, res: Response) {
        val body = res.body()
        try {
            if (res.isSuccessful && body != null) {
                @Suppress("UNCHECKED_CAST")
                val out = client.gson.fromJson(body.byteStream().reader(), type) as T?
                uiThread {
                    // A null result, from an empty body or the JSON literal null, becomes decode
                    // error instead of a null success.
                    if (out == null) {
                        f(null, Exception("decode error"))
                    } else {
                        f(out, null)
                    }
                }
            } else {
                val error = body?.byteStream()?.reader()?.let {
                    client.gson.fromJson(it, BackendError::class.java)
                }
                uiThread { f(null, HttpException(res.code(), error?.error ?: "")) }
            }
        } catch (e: Exception) {
            // runCatching turns a failing body re-read into null, so the log call cannot throw out
            // of the catch and skip delivering parse_error.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { f(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
