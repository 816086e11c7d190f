/*
 * Maps an OkHttp call's outcome to one Boolean passed through uiThread. In onResponse, true means
 * a successful response's body parsed with the client's Gson to a non-null value, error responses
 * and parse exceptions give false, and the body is always closed.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeUpdateSettingCallback5(
    private val client: Client,
    private val callback: (Boolean) -> Unit
) : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            callback(e == null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Gson yields null for an empty body, so a successful response with no content
                // reports false.
                val parsed = client.gson.fromJson(
                    body.byteStream().reader(),
                    Unit::class.java
                )

                uiThread {
                    callback(parsed != null)
                }
            } else {
                // The backend error is read but not passed on to the callback.
                body?.let {
                    // An error body that cannot be parsed throws here and falls into the catch,
                    // which still reports false.
                    client.gson.fromJson(
                        it.byteStream().reader(),
                        BackendError::class.java
                    )
                }

                uiThread {
                    callback(false)
                }
            }
        } catch (e: Exception) {
            // The stream may already be consumed, and runCatching keeps a failed re-read from
            // breaking the log call.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                callback(false)
            }
        } finally { body?.close() }
    }
}
