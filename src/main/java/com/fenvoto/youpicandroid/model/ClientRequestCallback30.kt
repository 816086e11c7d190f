/*
 * Forwards each OkHttp outcome to callback as (result, error), invoking it only through uiThread.
 * The body is read as UTF-8 JSON with client.gson and closed in finally on every onResponse path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback30(
    private val callback: (result: Any?, error: Throwable?) -> Unit,
    private val client: Client
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        ({ callback(null, e) }).uiThread()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Any::class.java makes Gson build its default tree: objects become maps, arrays
                // become lists and numbers become Double. A 200 with an empty body yields null,
                // hence decode error.
                val result: Any? = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Any::class.java)

                ({
                    if (result == null) callback(null, Exception("decode error"))
                    else callback(result, null)
                })
                    .uiThread()
            } else {
                // The error body is decoded only for its error text. No body, or a missing field,
                // gives an empty HttpException message.
                val backendError = body?.let {
                    client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }

                ({ callback(null, HttpException(response.code(), backendError?.error.orEmpty())) }).uiThread()
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            ({ callback(null, Exception("parse_error")) }).uiThread()
        } finally { body?.close() }
    }
}
