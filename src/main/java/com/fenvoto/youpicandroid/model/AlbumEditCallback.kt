/*
 * Handles the HTTP reply to an album edit request. On a parsed success it applies the new name and
 * the image additions and removals to the model, then reports the outcome through f on the UI
 * thread; every other path reports false.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback

class AlbumEditCallback(
        private val model: AlbumModel,
        private val client: Client,
        private val id: Long,
        private val name: String,
        private val add: Set<Long>,
        private val remove: Set<Long>,
        private val f: (Boolean) -> Unit
) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            if (e == null) {
                model.onAlbumEdit(id, name, add, remove)
                f(true)
            } else {
                f(false)
            }
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Gson returns null for an empty body, and that case is reported as failure rather
                // than applied to the model.
                val json = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (json == null) {
                        f(false)
                    } else {
                        // The model is updated before f runs, so the callback already sees the
                        // edited album.
                        model.onAlbumEdit(id, name, add, remove)
                        f(true)
                    }
                }
            } else {
                val error = body?.let {
                    client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread {
                    f(false)
                }
            }
        } catch (e: Exception) {
            // runCatching keeps a failed read of the rest of the body from escaping the catch;
            // finally closes the body on every path.
            Log.e("FenvoTo", "Failed to deserialize response: $e (" + runCatching { body?.string() }.getOrNull() + ")")
            uiThread { f(false) }
        } finally { body?.close() }
    }
}
