/*
 * Handles the reply to a password reset request, where only success or failure matters. A
 * successful body is decoded with client.gson as Unit, and a non-success status becomes an
 * HttpException carrying the BackendError message. Decoding exceptions become "parse_error". f is
 * called once inside uiThread with exactly one non-null argument, and the body is closed in
 * finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AuthPasswordResetCallback(private val client: Client, private val f: (Unit?, Exception?) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val result = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)
                uiThread {
                    if (result != null) {
                        f(result, null)
                    } else  {
                        // Gson yields null for an empty body, so a successful reply with no
                        // content lands here as a decode error.
                        f(null, Exception("decode error"))
                    }
                }
            } else {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread {
                    f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(null, Exception("parse_error"))
            }
        } finally { body?.close() }
    }
}
