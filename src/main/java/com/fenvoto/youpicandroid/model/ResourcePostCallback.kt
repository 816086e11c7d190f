/*
 * Turns an OkHttp outcome into one call of f on the UI thread. A transport failure passes its
 * IOException straight through. A successful body is Gson-decoded as Unit. An error status is
 * reported as an HttpException with the backend's error text.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Decodes the response and hands the result or the error to f on the UI thread.
class ResourcePostCallback(
    private val client: Client,
    private val f: (Unit?, Exception?) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException) { uiThread { f(null, e) } }
    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()
        try {
            if (response.isSuccessful && responseBody != null) {
                val decoded = client.gson.fromJson(InputStreamReader(responseBody.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (decoded != null) {
                        f(decoded, null)
                    } else {
                        f(null, Exception("decode error"))
                    }
                }
            } else {
                // An error body that is not readable as BackendError makes Gson throw, so the
                // status code is lost and parse_error is sent.
                val err = if (responseBody != null) client.gson.fromJson(InputStreamReader(responseBody.byteStream(), Charsets.UTF_8), BackendError::class.java) else null
                uiThread { f(null, HttpException(response.code(), err?.error ?: "")) }
            }
        } catch (e: Exception) {
            // runCatching stops a failed second read of the body from escaping the catch block; in
            // that case the log shows null.
            Log.e("GalleryApp", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread { f(null, Exception("parse_error")) }
        } finally { responseBody?.close() }
    }
}
