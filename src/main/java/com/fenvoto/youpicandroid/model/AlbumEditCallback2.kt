/*
 * Handles the reply to an album edit request. When the request succeeds, onAlbumEdit applies the
 * new name and the added and removed image ids to the cached album and its flows, and then f(true)
 * is called on the UI thread. Failed replies and parse errors call f(false).
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException
import java.io.InputStreamReader

class AlbumEditCallback2 : Callback {

    lateinit var f: (Boolean) -> Unit
    var id: Long = 0

    lateinit var client: Client
    lateinit var albumModel: AlbumModel
    lateinit var name: String
    lateinit var add: Set<Long>
    lateinit var remove: Set<Long>

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            // A null IOException is treated like success: the edit is applied locally and true is
            // reported; any actual exception reports false.
            if (e == null) {
                albumModel.onAlbumEdit(id, name, add, remove)
                f(true)
            } else {
                f(false)
            }
        }
    }

    override fun onResponse(call: Call?, response: okhttp3.Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Only whether Gson returns null matters here, as for an empty body; a null result
                // reports failure and leaves local state untouched.
                val value: Unit? = client.gson.fromJson(
                        InputStreamReader(
                                body.byteStream(),
                                Charsets.UTF_8
                        ), Unit::class.java)

                uiThread {
                    if (value == null) {
                        f(false)
                    } else {
                        albumModel.onAlbumEdit(id, name, add, remove)
                        f(true)
                    }
                }
            } else {
                val error: BackendError? = body?.let {
                    client.gson.fromJson(
                            InputStreamReader(
                                    it.byteStream(),
                                    Charsets.UTF_8
                            ), BackendError::class.java)
                }

                uiThread {
                    f(false)
                }
            }
        } catch (ex: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $ex (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { body?.close() }
    }
}
