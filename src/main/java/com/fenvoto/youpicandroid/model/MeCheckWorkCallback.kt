/*
 * Turns an OkHttp reply into a decoded result using the Gson instance from client. A 2xx reply
 * with a body is parsed as Unit, and an error reply is parsed as BackendError and paired with its
 * status code in an HttpException. Each branch runs its result block through uiThread, and the
 * finally clause closes the body after any branch.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeCheckWorkCallback(
    private val client: Client,
): Callback {

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val bodyText = response.body()
        try {
            if (response.isSuccessful && bodyText != null) {
                // Gson returns null for an empty body, which leads to the resp == null branch.
                val resp = client.gson.fromJson(bodyText.byteStream().reader(Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (resp == null) {
                        Exception("decode error")
                    } else {
                    }
                }
            } else {
                val error = bodyText?.let {
                    client.gson.fromJson(bodyText.byteStream().reader(Charsets.UTF_8), BackendError::class.java)
                }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { bodyText?.string() }.getOrNull()})")
            uiThread {
                Exception("parse_error")
            }
        } finally { bodyText?.close() }
    }
}
