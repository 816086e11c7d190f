/*
 * Handles the OkHttp reply to a single-resource request. A successful body is decoded with the
 * client's Gson into a Response and passed to model.onReceive on the UI thread. Unsuccessful
 * replies have their body decoded as a BackendError, and a decoding exception is logged with the
 * raw body text. The body is closed in the finally on every path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

internal class ResourceByIdCallback(private val client: Client, private val model: ResourceModel) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val rawResponse = response.body()
        try {
            if (response.isSuccessful && rawResponse != null) {
                // Decoding runs on OkHttp's callback thread, and only the decoded result is handed
                // to the UI thread.
                val o = client.gson.fromJson(rawResponse.byteStream().reader(), Response::class.java)
                uiThread {
                    if (o == null) {
                        val e = Exception("decode error")
                    } else {
                        o?.let {
                            model.onReceive(it)
                        }
                    }
                }
            } else {
                val err = when {
                    rawResponse != null -> {
                        client.gson.fromJson(rawResponse.byteStream().reader(), BackendError::class.java)
                    }
                    else -> null
                }
                uiThread {
                    val e = HttpException(response.code(), err?.error ?: "")
                }
            }
        } catch (e: Exception) {
            // Gson may already have consumed part of the stream, so reading the text again is
            // wrapped in runCatching and logs null if it fails.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { rawResponse?.string() }.getOrNull()})")
            uiThread {
                val error = Exception("parse_error")
            }
        } finally { rawResponse?.close() }
    }
}
