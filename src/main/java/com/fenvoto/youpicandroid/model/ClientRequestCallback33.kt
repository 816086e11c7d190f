/*
 * Relays an OkHttp call's outcome to f as (value, error), calling f only inside uiThread blocks.
 * Network failures pass the IOException through, and 2xx replies with a body are Gson-decoded into
 * a plain value. Other replies become HttpException, and any decoding exception becomes
 * parse_error.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

class ClientRequestCallback33(private val f: (Any?, Throwable?) -> Unit, private val client: Client) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(null, e)
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val responseBody = response.body()
        try {
            if (response.isSuccessful && responseBody != null) {
                // reader() decodes as UTF-8. A null result, from an empty body or the literal
                // null, becomes decode error.
                val data = client.gson.fromJson(responseBody.byteStream().reader(), Any::class.java)
                uiThread {
                    if (data != null) {
                        f(data, null)
                    } else {
                        f(null, Exception("decode error"))
                    }
                }
            } else {

                // A present body is decoded as BackendError only for its error text. Without a
                // body the message is empty.
                val backendError = if (responseBody != null) {
                    client.gson.fromJson(responseBody.byteStream().reader(), BackendError::class.java)
                } else {
                    null
                }
                uiThread { f(null, HttpException(response.code(), backendError?.error ?: "")) }
            }
        } catch (e: Exception) {
            // The finally closes responseBody whichever branch ran, including after this catch.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { responseBody?.string() }.getOrNull()})")
            uiThread { f(null, Exception("parse_error")) }
        } finally { responseBody?.close() }
    }
}
