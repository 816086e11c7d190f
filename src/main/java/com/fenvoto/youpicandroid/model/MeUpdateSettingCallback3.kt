/*
 * Turns the OkHttp reply to a settings update into a single Boolean passed to f, always delivered
 * on the UI thread through uiThread. Both f and client are lateinit, so they must be assigned
 * before the call is enqueued.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeUpdateSettingCallback3: Callback {
    lateinit var f: (Boolean) -> Unit
    lateinit var client: Client

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            f(e == null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            // Success needs a 2xx status and a present body; the reported result is then true only
            // when Gson parses the body to a non-null value.
            if (response.isSuccessful && body != null) {
                val r = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)
                uiThread {
                    if (r == null) {
                        f(false)
                    } else {
                        f(true)
                    }
                }
            } else {
                // Still parsed, so that an unreadable error body is reported as a parse error below
                val e = if (body != null) client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) else null
                uiThread {
                    f(false)
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while reading or parsing the body ends up here and is reported
            // to f as false.
            Log.e("PhotoApp", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { body?.close() }
    }
}
