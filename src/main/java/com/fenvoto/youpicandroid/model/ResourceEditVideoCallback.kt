/*
 * Handles the reply to a video edit request in the same way as the image case, but against
 * videoCache: success writes the held VideoResponse into the cached entry for id and gives f true,
 * and every failing path gives f false. f and any cache change always run inside uiThread blocks.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResourceEditVideoCallback(private val data: VideoResponse?,
                                               private val f: (Boolean) -> Unit,
                                               private val id: Long,
                                               private val model: ResourceModel,
                                               private val client: Client) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            // Null exception means the entry is refreshed and f gets true; otherwise only false is
            // reported.
            if (e == null) {
                model.videoCache.get(id)?.let {
                    it.get()
                    data?.let { response -> it.update(response) }
                }
                f(true)
            }
            else {
                f(false)
            }
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        // A null response makes !! throw before the try, so no callback runs and nothing is
        // closed.
        val body = response!!.body()
        try {
            if (response.isSuccessful && body != null) {
                val result = client.gson.fromJson(
                    body.byteStream().reader(),
                    Unit::class.java
                )
                uiThread {
                    if (result == null) {
                        f(false)
                    }
                    else {
                        // Replace the cached video with the edited data
                        model.videoCache.get(id)?.let {
                            it.get()
                            data?.let { response -> it.update(response) }
                        }
                        f(true)
                    }
                }
            }
            else {
                // The error body is parsed as BackendError; a parse failure is caught below and
                // still ends in f(false).
                val error = body?.let {
                    client.gson.fromJson(it.byteStream().reader(),
                        com.fenvoto.youpicandroid.model.BackendError::class.java)
                }
                uiThread {
                    val failure: Throwable = HttpException(response.code(), error?.error ?: "")
                    f(false)
                }
            }
        }
        catch(e: Exception) {
            // Logging the body is wrapped in runCatching so an unreadable body logs null instead
            // of throwing.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { body?.close() }
    }
}
