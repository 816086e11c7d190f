/*
 * Completes an image edit request and reports the outcome to f. On success, the Signal cached
 * under id in model.imageCache is updated with the supplied ImageResponse, and then f receives
 * true. A null decode result, an error status, or a parse exception gives f false. Every call to f
 * goes through uiThread, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ResourceEditImageCallback2(private val data: ImageResponse?,
                    private val f: (Boolean) -> (Unit),
                    private val id: Long,
                    private val model: ResourceModel,
                    private val client: Client
) : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            // A null exception takes the same path as a successful reply: the cache is updated,
            // and f gets true.
            if (e == null) {
                // If no signal is cached for id, or data is null, nothing is updated, yet f(true)
                // still runs.
                model.imageCache.get(id)?.let { signal ->
                    signal.get()
                    data?.let { signal.update(it) }
                }
                f(true)
            } else {
                f(false)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body()
        try {
            if (response.isSuccessful && responseBody != null) {
                val v: Unit? = client.gson.fromJson(
                        responseBody.byteStream().reader(),
                        Unit::class.java)
                uiThread {
                    // A null result from Gson, as for an empty body, reports false and leaves the
                    // cache untouched.
                    if (v == null) {
                        f(false)
                    } else {
                        model.imageCache.get(id)?.let { signal ->
                            signal.get()
                            data?.let { signal.update(it) }
                        }
                        f(true)
                    }
                }
            } else {
                val e = if (responseBody != null) {
                    client.gson.fromJson(
                            responseBody.byteStream().reader(),
                            BackendError::class.java)
                } else null
                uiThread {
                    val error: Throwable = HttpException(response.code(), e?.error ?: "")
                    f(false)
                }
            }
        } catch (e: Exception) {
            // The log includes the body text when it can still be read; runCatching keeps that
            // read from throwing.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread { val error: Throwable = Exception("parse_error")
                f(false)}
        } finally { responseBody?.close() }
    }
}
