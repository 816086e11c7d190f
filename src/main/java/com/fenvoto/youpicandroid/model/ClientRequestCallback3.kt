/*
 * Turns an OkHttp outcome into one (result, error) call on callback, always made inside uiThread.
 * A successful reply with a body is decoded by client.gson into a plain value, and any other reply
 * becomes an HttpException. An exception while decoding becomes parse_error.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback3 : Callback {
    /**
     * client and callback are lateinit, so both must be assigned before the call is enqueued, or
     * the first read of either throws.
     */
    lateinit var client: Client
    lateinit var callback: (Any?, Throwable?) -> Unit

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            callback(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()
        try {
            if (response.isSuccessful && responseBody != null) {
                // For an empty body Gson returns null, which the block below reports as decode
                // error rather than as a result.
                val message: Any? = client.gson.fromJson(responseBody.byteStream().reader(), Any::class.java)
                uiThread {
                    if (message == null) {
                        callback(null, Exception("decode error"))
                    } else {
                        callback(message, null)
                    }
                }
            } else {
                val backendError: BackendError? = responseBody?.let {
                    client.gson.fromJson<BackendError>(it.byteStream().reader(), BackendError::class.java)
                }
                uiThread {
                    callback(null, HttpException(response.code(), backendError?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread {
                callback(null, Exception("parse_error"))
            }
        } finally { responseBody?.close() }
    }
}
