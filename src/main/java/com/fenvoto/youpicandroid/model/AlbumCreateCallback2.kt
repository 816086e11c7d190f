/*
 * Handles the reply to a request that creates an album, with the same fields and steps as
 * AlbumCreateCallback. The id parsed from a successful body becomes the key of a locally built
 * album. The UI-thread block increments the signed-in user's cached album count, stores the album
 * in the album cache and appends its id to the owner's list, then calls f(true). Every other path,
 * including an exception thrown during parsing, calls f(false) on the UI thread.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date

class AlbumCreateCallback2 : Callback {

    /**
     * All lateinit properties must be assigned before OkHttp invokes this callback, since reading
     * an unassigned one throws.
     */
    lateinit var f: (Boolean) -> Unit
    lateinit var images: Set<Long>
    var me: Long = 0

    lateinit var client: Client
    lateinit var albumModel: AlbumModel
    lateinit var name: String

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            f(false)
        }
    }

    override fun onResponse(call: Call?, response: okhttp3.Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val value: Long? = client.gson.fromJson(
                        InputStreamReader(
                                body.byteStream(),
                                Charsets.UTF_8
                        ), Long::class.javaObjectType)

                // Parsing stays on the HTTP thread; only the cache and list changes and the call
                // to f run inside uiThread.
                uiThread {
                    if (value == null) {
                        f(false)
                    } else {
                        val album = AlbumResponse(
                                id = value,
                                user = me,
                                name = name,
                                created = Date().time,
                                images = images.take(albumPreviewSize),
                                clapped = 0,
                                shared = false,
                                likes = 0,
                                shares = 0
                        )
                        val meModel = albumModel.model.me
                        val id = meModel.auth.currentSession?.id
                        if (id != null) {
                            val user = meModel.model.resource.userCache[id]
                            if (user != null) {
                                val resp = user.get()
                                val newResp = resp?.copy(count = resp.count.copy(albums = resp.count.albums + 1))
                                if (newResp != null) {
                                    user.update(newResp)
                                }
                            }
                        }
                        // The album is cached before its id joins the owner's list, so the cache
                        // already holds it when the list gains the entry.
                        albumModel.model.resource.albumCache.put(value, Signal(album))
                        albumModel.model.user.albums(me).addIfFilled(ElementType.Album, value)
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
            // runCatching keeps a failure while reading the body for this log message from
            // escaping, so f(false) below is still reached.
            Log.e("FenvoTo", "Failed to deserialize response: $ex (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { body?.close() }
    }
}
