/*
 * Handles the OkHttp reply to a request that edits the signed-in user and reports the outcome
 * through onDone on the UI thread. When the reply counts as a success, it looks up the current
 * session's user in the resource user cache, applies the submitted data when it is non-null, and
 * passes true. Other replies pass false. Decoding runs on the calling thread, and everything that
 * touches the model or onDone is wrapped in uiThread.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback

class MeEditUserCallback(
        private val data: UserResponse?,
        private val onDone: (Boolean) -> Unit,
        private val model: MeModel,
        private val client: Client
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            // The cache update here matches the successful branch of onResponse, so both paths
            // leave the cached user in the same state before onDone(true).
            if (e == null) {
                model.auth.currentSession?.let { session ->
                    model.model.resource.userCache.get(session.id)?.let { currentUser ->
                        currentUser.get()
                        if (data != null) {
                            currentUser.update(data)
                        }
                    }
                }
                onDone(true)
            } else {
                onDone(false)
            }
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        // The finally block closes the body on every path, including after a decode exception.
        try {
            if (response.isSuccessful && body != null) {
                // Only whether the decoded value is null matters here. Gson returns null for an
                // empty body or a literal JSON null, and either one leads to onDone(false).
                val value = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (value == null) {
                        onDone(false)
                    } else {
                        model.auth.currentSession?.let { session ->
                            model.model.resource.userCache.get(session.id)?.let { currentUser ->
                                currentUser.get()
                                if (data != null) {
                                    currentUser.update(data)
                                }
                            }
                        }

                        onDone(true)
                    }
                }
            } else {
                // A failed reply with no body gives a null error, so the message below falls back
                // to an empty string.
                val error = if (body != null) {
                    client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), BackendError::class.java)
                } else {
                    null
                }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                    onDone(false)
                }
            }
        } catch (e: Exception) {
            // runCatching keeps a failing second read of the body from throwing out of this
            // handler while the log line is built.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                onDone(false)
            }
        } finally { body?.close() }
    }
}
