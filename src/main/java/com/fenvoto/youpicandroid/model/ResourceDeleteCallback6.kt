/*
 * Turns one OkHttp call's outcome into a single call of f, where exactly one argument is non-null.
 * A transport failure passes its IOException straight through. onResponse reads the body once and
 * produces one of three results: an HttpException, the decoded result, or parse_error. The finally
 * block closes the body on every path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
* Response callback for a delete request; decodes the body with the client's Gson
* and reports the result or the error to [f] on the UI thread.
*/
class ResourceDeleteCallback6(
private val client: Client,
private val f: (Unit?, Exception?) -> Unit
): Callback {

    override fun onFailure(call: Call?, e: IOException) =
        uiThread { f(null, e) }

    override fun onResponse(call: Call?, response: Response) {
        val b = response.body()

        try {
            if (!response.isSuccessful || b == null) {
                // An error body is decoded as BackendError. If that decode throws, the catch below
                // reports parse_error instead of the HTTP status.
                val backendError = if (b != null) client.gson.fromJson(b.byteStream().reader(), BackendError::class.java) else null
                uiThread { f(null, HttpException(response.code(), backendError?.error ?: "")) }
                return
            }

            val r: Unit = client.gson.fromJson(b.byteStream().reader(), Unit::class.java) ?:
                    return uiThread { f(null, Exception("decode error")) }

            return uiThread { f(r, null) }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { b?.string() }.getOrNull()})")
            return uiThread { f(null, Exception("parse_error")) }
        } finally { b?.close() }
    }
}
