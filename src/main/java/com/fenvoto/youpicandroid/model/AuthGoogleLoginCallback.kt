/*
 * Converts the OkHttp result of this login request into a single call of f with a string or an
 * error. A 2xx reply with a body is decoded by client.gson as one JSON string. A failed reply
 * becomes an HttpException built from the status code and the BackendError message. Network
 * failures and decode exceptions also go to f inside uiThread, and the finally block closes the
 * body.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AuthGoogleLoginCallback(private val client: Client, private val f: (String?, Throwable?) -> Unit): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val obj = client.gson.fromJson(InputStreamReader(body.byteStream(), "UTF-8"), String::class.java)
                uiThread {
                    if (obj == null) {
                        f(null, Exception("decode error"))
                    } else {
                        f(obj, null)
                    }
                }
            } else {
                // With no body, error stays null and the message falls back to an empty string.
                val error = if (body != null) client.gson.fromJson(InputStreamReader(body.byteStream(), "UTF-8"), BackendError::class.java) else null
                uiThread {
                    f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // Decode exceptions from both branches end here and are reported to f as parse_error.
            Log.e("FenvoTo", "Failed to deserialize response: ${e} (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
