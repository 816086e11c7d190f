package com.fenvoto.youpicandroid.model

import android.util.Log
import com.google.gson.Gson
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// JSON response callback: reads the body, parses it with Gson and returns the result on the UI thread.
class ClientRequestCallback51<T>(
    private val client: Client,
    private val callback: (T?, Throwable?) -> Unit,
    private val type: Type
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        uiThread { callback(null, e) }
    }

    /**
     * Runs on an OkHttp thread. All reading happens before uiThread because finally closes the
     * body before the posted block runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Success: decode the payload.
                val gson: Gson = client.gson
                val reader = InputStreamReader(body.byteStream(), Charsets.UTF_8)
                // An empty body makes Gson return null, which becomes a decode error.
                val parsed: Any? = gson.fromJson(reader, type)
                uiThread {
                    // The cast to T is unchecked, so a type that doesn't match T fails only where
                    // the callback uses the value.
                    if (parsed == null) callback(null, Exception("decode error"))
                    else callback(parsed as T, null)
                }
            } else {
                // HTTP error: try to read a BackendError from the body.
                val err: BackendError? =
                    if (body != null) {
                        val r = InputStreamReader(body.byteStream(), Charsets.UTF_8)
                        client.gson.fromJson(r, BackendError::class.java)
                    } else null
                // Also reached on a success code with no body.
                uiThread { callback(null, HttpException(response.code(), err?.error.orEmpty())) }
            }
        } catch (e: Exception) {
            // Parse error: log the body for diagnosis.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { callback(null, Exception("parse_error")) }
        } finally { body?.close() }
    }
}
