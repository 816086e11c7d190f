/*
 * Decodes an OkHttp response body as JSON with the client's Gson and delivers either the decoded
 * value or an error to the callback, always on the UI thread. A successful response with a body is
 * decoded into a generic Any. A failed response, or one without a body, has its body read as a
 * BackendError and becomes an HttpException. Any exception while decoding is logged and reported
 * as "parse_error". The body is closed in every case.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Decodes the response and delivers the result or error to the callback on the UI thread
class ClientRequestCallback9(
    private val client: Client,
    private val callback: (response: Any?, error: Throwable?) -> Unit,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            callback(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()

        try {
            if (response.isSuccessful && body != null) {
                // Gson may return null here, for example on an empty body. The UI-thread block
                // below turns that into the "decode error" case.
                val responseDecoded = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Any::class.java)

                uiThread {
                    if (responseDecoded == null) {
                        callback(null, Exception("decode error"))
                    } else {
                        callback(responseDecoded, null)
                    }
                }
            } else {
                val error =
                    body?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }

                uiThread {
                    // With no error body, or no error field in it, the status code is sent with an
                    // empty message.
                    callback(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch(e: Exception) {
            // runCatching keeps a second failure while reading the rest of the body from escaping
            // the log call.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                callback(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
