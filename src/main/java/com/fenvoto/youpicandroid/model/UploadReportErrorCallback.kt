/*
 * Consumes a backend response with the client's Gson, decoding a BackendError when the call fails
 * or a Unit value when it succeeds, and closes the body in every case.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

class UploadReportErrorCallback(val client: Client) : Callback {
    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        try {
            // A successful status that carries no body also takes this branch.
            if (!response.isSuccessful || body == null) {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                }
            } else {
                val value = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)
                uiThread {
                    if (value == null) {
                        Exception("decode error")
                    }
                }
            }
        } catch (e: Exception) {
            // Decode exceptions are logged together with any body text that is still readable.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                Exception("parse_error")
            }
        } finally { body?.close() }
    }

    override fun onFailure(call: Call, e: IOException) = uiThread {
    }

}
