package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * okhttp JSON deserializer. On a successful status code the body is deserialized and passed on;
 * otherwise an [HttpException] is passed on, carrying the message of the deserialized
 * [BackendError] (for example, on a 404 or 500).
 */
class ClientRequestCallback67(
    internal val client: Client,
    internal val onResult: (Any?, Throwable?) -> Unit
) : Callback {

    /**
     * On a server response, we try to deserialize the body. The result is passed on on the
     * application's main thread.
     */
    override fun onResponse(call: Call, response: Response) {
        // The body is closed in finally on every path. Decoding finishes before that, so the
        // posted lambdas only hold parsed values.
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Parsed here on the okhttp thread. Into Any, Gson builds maps, lists, strings and
                // Doubles: {"n": 2} becomes n = 2.0.
                val output: Any? = client.gson.fromJson(body.byteStream().reader(), Any::class.java)
                uiThread {
                    if (output == null) {
                        // An empty body decodes to null and is reported as an error, not as a null
                        // success.
                        onResult(null, Exception("decode error"))
                    } else {
                        onResult(output, null)
                    }
                }
            } else {
                val error: BackendError? = body?.byteStream()?.reader()?.let { reader ->
                    client.gson.fromJson(reader, BackendError::class.java)
                }

                uiThread {
                    onResult(
                        null,
                        HttpException(response.code(), error?.error ?: "")
                    )
                }
            }
        } catch (error: Exception) {
            // Malformed JSON on either branch lands here as "parse_error"; runCatching stops a
            // failing body read from escaping.
            Log.e("FenvoTo", "Failed to deserialize response: $error (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                onResult(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }

    /**
     * Network failures, timeouts and cancellations arrive here without a response; the IOException
     * is passed on unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            onResult(null, e)
        }
    }
}
