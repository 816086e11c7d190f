/*
 * Reports the outcome of a video edit request to the caller through f. On a successful reply, it
 * also writes data into the model.videoCache entry for id. The caller assigns the fields before
 * the call is enqueued, and results are delivered on the UI thread. The success body is only
 * checked for whether Gson decoded something non-null.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

internal class ResourceEditVideoCallback2 : Callback {

    /**
     * Key into model.videoCache; a missing entry skips the cache write but still reports true on
     * success.
     */
    var id: Long = 0L

    /**
     * When null, a successful reply still reports true, but the cache entry is left unchanged.
     */
    var data: VideoResponse? = null

    lateinit var f: (ok: Boolean) -> Unit
    /**
     * These are lateinit, so reading model, client or f before they are assigned throws
     * UninitializedPropertyAccessException when the callback fires.
     */
    lateinit var model: ResourceModel
    lateinit var client: Client

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            if (e == null) {
                val cache = model.videoCache.get(id)
                if (cache != null) {
                    cache.get()
                    data?.let {
                        cache.update(it)
                    }
                }
                f(true)
            } else {
                f(false)
            }
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val rawResponse = response.body()
        try {
            if (response.isSuccessful && rawResponse != null) {
                val o = client.gson.fromJson(rawResponse.byteStream().reader(), Unit::class.java)
                uiThread {
                    if (o == null) {
                        f(false)
                    } else {
                        val cache = model.videoCache.get(id)
                        if (cache != null) {
                            cache.get()
                            data?.let {
                                cache.update(it)
                            }
                        }
                        f(true)
                    }
                }
            } else {
                val err = when {
                    rawResponse != null -> {
                        client.gson.fromJson(rawResponse.byteStream().reader(), BackendError::class.java)
                    }
                    else -> null
                }
                uiThread {
                    f(false)
                    val e = HttpException(response.code(), err?.error ?: "")
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { rawResponse?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { rawResponse?.close() }
    }
}
