/*
 * Handles the reply to a finish-chapter request: every outcome (network failure, error status,
 * unreadable body or success) calls onFinish with a number and then marks the cached chapter for
 * id finished, with lastPage and unlockedPage set to 0 and finished set to the current Date. The
 * number comes from the response body only on success and is 0 on every other path. Each of these
 * steps runs inside a uiThread block.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResourceFinishChapterCallback(private val id: Long,
                                                   private val onFinish: (Int) -> Unit,
                                                   private val model: ResourceModel,
                                                   private val client: Client) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            // The cached chapter is marked finished whatever the outcome
            onFinish(0)
            // onFinish runs before this update, so code in it that reads chapterCache still sees
            // the unfinished entry.
            model.chapterCache.get(id)?.let {
                // If there is no entry for id or get() returns null, no update is made.
                it.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { response ->
                    it.update(response)
                }
            }
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        // The !! throws on a null response before the try, so neither onFinish nor the cache
        // update happens.
        val body = response!!.body()
        try {
            if (response.isSuccessful && body != null) {
                // javaObjectType asks for a boxed Integer so Gson can return null: a body of 5
                // gives onFinish(5), while a null result gives onFinish(0).
                val result = client.gson.fromJson(
                    body.byteStream().reader(),
                    Int::class.javaObjectType
                )
                uiThread {
                    if (result == null) {
                        onFinish(0)
                        model.chapterCache.get(id)?.let {
                            it.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { response ->
                                it.update(response)
                            }
                        }
                    }
                    else {
                        onFinish(result ?: 0)
                        model.chapterCache.get(id)?.let {
                            it.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { response ->
                                it.update(response)
                            }
                        }
                    }
                }
            }
            else {
                // Even with a parsed BackendError, onFinish gets 0; a parse failure falls into the
                // catch, which runs the same finish steps.
                val error = body?.let {
                    client.gson.fromJson(it.byteStream().reader(),
                        com.fenvoto.youpicandroid.model.BackendError::class.java)
                }
                uiThread {
                    val failure: Throwable = HttpException(response.code(), error?.error ?: "")
                    onFinish(0)
                    model.chapterCache.get(id)?.let {
                        it.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { response ->
                            it.update(response)
                        }
                    }
                }
            }
        }
        catch(e: Exception) {
            // runCatching keeps a failed body read from throwing inside the log call.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                onFinish(0)
                model.chapterCache.get(id)?.let {
                    it.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { response ->
                        it.update(response)
                    }
                }
            }
        } finally { body?.close() }
    }
}
