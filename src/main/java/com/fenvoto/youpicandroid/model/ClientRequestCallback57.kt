/*
 * Decodes a successful OkHttp response into an untyped Gson value and passes it, or the failure,
 * to callback through uiThread. The error is the transport IOException, an HttpException for
 * non-2xx statuses, or a generic exception when decoding fails.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback57(private val callback: (Any?, Throwable?) -> Unit, private val client: Client) : Callback {
    override fun onFailure(call: Call?, e: IOException?) {
        uiThread { callback(null, e) }
    }

    override fun onResponse(call: Call?, response: Response) {
        val data = response.body()

        try {
            if (response.isSuccessful && data != null) {
                val obj = client.gson.fromJson(InputStreamReader(data.byteStream(), Charsets.UTF_8), Any::class.java)
                uiThread {
                    // When Gson returns null, as for a body of JSON null, the else branch reports
                    // a decode error, so this branch never passes two nulls.
                    if (obj != null) {
                        callback(obj, null)
                    } else {
                        callback(null, Exception("decode error"))
                    }
                }
            } else {
                // Reads the error body as a BackendError, so a 401 whose body lacks an error field
                // yields HttpException(401, "").
                val jsonError = data?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }
                uiThread { callback(null, HttpException(response.code(), jsonError?.error ?: "")) }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { data?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { data?.close() }

    }
}
