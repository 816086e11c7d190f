/*
 * Turns an OkHttp response for a flow page into a FlowResponse and hands it to the given function,
 * or moves the flow into error or finished state. Parsing happens on the callback's own thread;
 * the result and every error go through uiThread before the flow is touched.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FlowUpdateCallback constructor(private val then: (FlowResponse) -> (Unit), private val flow: Flow, private val client: Client) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            onError(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Closed in finally on every path; the catch reads what remains of it only for the log
        // message.
        val body = response.body()
        try {
            if (response.isSuccessful&&body != null) {
                val obj = client.gson.fromJson(body.byteStream().reader(), FlowResponse::class.java)
                uiThread {
                    // Gson yields null for an empty body, which is treated as a retryable error.
                    if (obj == null) {
                        onError(Exception("decode error"))
                    } else {

                        then(obj)

                    }
                }
            } else {
                val err = body?.let {
                    client.gson.fromJson(it.byteStream().reader(), BackendError::class.java)
                }
                uiThread {
                    // Any non-success status becomes an HttpException that ends the flow; a
                    // missing message becomes an empty string.
                    onError(HttpException(response.code(), err?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // A body that fails to parse, even with an error status, lands here and leaves the
            // flow retryable rather than finished.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                onError(Exception("parse_error"))
            }
        } finally { body?.close() }
    }

    // HTTP errors end the flow, other errors allow a later retry
    private fun onError(e: Throwable) {
        // Finished stops update, so only refresh loads again; after error, update or refresh
        // proceeds once three seconds have passed.
        if (e is HttpException) {
            flow.onState(FlowState.finished)
        } else {
            flow.lastError = System.currentTimeMillis()
            flow.onState(FlowState.error)
        }
    }
}
