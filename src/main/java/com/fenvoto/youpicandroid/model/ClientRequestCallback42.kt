/*
 * Delivers an OkHttp outcome to callback as (result, error) inside uiThread. A successful body is
 * decoded to a plain value, other statuses become HttpException with the backend's error text, and
 * decode exceptions become parse_error.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback42(private val callback: (Any?, Throwable?) -> Unit, private val client: Client): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread { callback(null, e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()
        try {
            if(response.isSuccessful && responseBody != null) {
                // An empty body or JSON null decodes to null and is reported as decode error.
                val decoded = client.gson.fromJson(responseBody.byteStream().reader(), Any::class.java)
                uiThread {
                    if(decoded == null) callback(null, Exception("decode error")) else callback(decoded, null)
                }
            } else {
                // No body leaves decoded null, so for example a 500 without a body yields
                // HttpException(500, "").
                val decoded = responseBody?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread { callback(null, HttpException(response.code(), decoded?.error ?: "")) }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { responseBody?.close() }
    }
}
