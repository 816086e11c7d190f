/*
 * Converts an OkHttp reply into one f(value, error) call made through uiThread. A 2xx body is
 * decoded by client.gson into a plain value, other statuses become HttpException with the
 * backend's error text, and a decoding exception is logged and reported as parse_error.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback38(private val f: (Any?, Throwable?) -> Unit, private val client: Client) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // A null decode result, from an empty body or JSON null, is reported as decode
                // error rather than passed on.
                val objs = client.gson.fromJson(body.byteStream().reader(), Any::class.java)
                uiThread {
                    if (objs == null) {
                        f(null, Exception("decode error"))
                    } else {
                        f(objs, null)
                    }
                }
            } else {
                // The ?. chain skips decoding when there is no body, leaving errorObj null; for
                // example a 503 without a body gives HttpException(503, "").
                val errorObj = body?.byteStream()?.reader()?.let {
                    client.gson.fromJson(it, BackendError::class.java)
                }
                uiThread {
                    f(null, HttpException(response.code(), errorObj?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            // The body is closed in finally after this catch as well as on the normal paths.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
