/*
 * Bridges OkHttp's Callback to a (result, error) lambda: the body is decoded with client.gson into
 * the given Type, and each outcome goes through uiThread with either data or an error, never both.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback

class ClientRequestCallback<in T>(private val callback: (T?, Throwable?) -> Unit, private val client: Client, private val type: Type) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { callback(null, e) }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Gson yields null on an empty body; that becomes a decode error below.
                val data: T? = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), type)
                uiThread {
                    if (data == null) {
                        callback(null, Exception("decode error"))
                    } else {
                        callback(data, null)
                    }
                }
            } else {
                // Failure status or missing body: BackendError's text, or empty, goes into
                // HttpException with the code.
                val error = body?.let {
                    client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread { callback(null, HttpException(response.code(), error?.error ?: "")) }
            }
        } catch (e: Exception) {
            // The raw body is logged only if still readable; the caller just sees parse_error.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
