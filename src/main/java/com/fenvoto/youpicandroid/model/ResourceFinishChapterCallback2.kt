/*
 * Handles the reply to a finish-chapter request. The caller sets id, onFinish, model and client
 * before enqueueing, and each outcome is handled on the UI thread. Every branch calls onFinish and
 * then marks the cached chapter for id as finished, including network failure, HTTP error and
 * decode exception, so local state changes whatever the server answers. onFinish receives the
 * decoded integer only for a successful, non-null body, and 0 otherwise.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.util.Date
import okhttp3.Call
import okhttp3.Callback

internal class ResourceFinishChapterCallback2 : Callback {

    var id: Long = 0L

    /**
     * Receives the server's count, or 0 on network failure, HTTP error, decode exception or a null
     * body.
     */
    lateinit var onFinish: (counts: Int) -> Unit
    lateinit var model: ResourceModel
    lateinit var client: Client

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            onFinish(0)
            // No update happens when id has no cache entry or the entry holds null.
            model.chapterCache.get(id)?.let {
                val r = it.get()
                val r1 = if (r != null) {
                    // Resets paging and stamps the current time. For example, lastPage 12,
                    // unlockedPage 15 and finished null become 0, 0 and now, and the other fields
                    // are copied unchanged.
                    r.copy(lastPage = 0, unlockedPage = 0, finished = Date())
                } else null
                if (r1 != null) {
                    it.update(r1)
                }
            }
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val rawResponse = response.body()
        try {
            if (response.isSuccessful && rawResponse != null) {
                // The boxed Integer class lets Gson return null for an empty or JSON null body,
                // which the branch below turns into 0.
                val o = client.gson.fromJson(rawResponse.byteStream().reader(), Int::class.javaObjectType)
                uiThread {
                    if (o == null) {
                        onFinish(0)
                        model.chapterCache.get(id)?.let {
                            val r = it.get()
                            val r1 = if (r != null) {
                                r.copy(lastPage = 0, unlockedPage = 0, finished = Date())
                            } else null
                            if (r1 != null) {
                                it.update(r1)
                            }
                        }
                    } else {
                        // onFinish runs before the cache write, so during that call the cache
                        // still shows the old chapter state.
                        onFinish(o)
                        model.chapterCache.get(id)?.let {
                            val r = it.get()
                            val r1 = if (r != null) {
                                r.copy(lastPage = 0, unlockedPage = 0, finished = Date())
                            } else null
                            if (r1 != null) {
                                it.update(r1)
                            }
                        }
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
                    // An HTTP error still marks the chapter finished locally.
                    onFinish(0)
                    model.chapterCache.get(id)?.let {
                        val r = it.get()
                        val r1 = if (r != null) {
                            r.copy(lastPage = 0, unlockedPage = 0, finished = Date())
                        } else null
                        if (r1 != null) {
                            it.update(r1)
                        }
                    }
                    val e = HttpException(response.code(), err?.error ?: "")
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { rawResponse?.string() }.getOrNull()})")
            uiThread {
                onFinish(0)
                model.chapterCache.get(id)?.let {
                    val r = it.get()
                    val r1 = if (r != null) {
                        r.copy(lastPage = 0, unlockedPage = 0, finished = Date())
                    } else null
                    if (r1 != null) {
                        it.update(r1)
                    }
                }
            }
        } finally { rawResponse?.close() }
    }
}
