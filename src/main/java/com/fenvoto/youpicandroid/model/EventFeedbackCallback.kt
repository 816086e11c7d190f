/*
 * Undoes a feedback change on an image when the request does not succeed. The previous snapshot
 * given at construction is written back into the image Signal on network failure, an error status,
 * a null parse result or a thrown exception. A successful, non-null reply leaves the signal
 * unchanged. Each restore runs inside uiThread, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EventFeedbackCallback(
    private val client: Client,
    private val image: Signal<ImageResponse>,
    private val previous: ImageResponse
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            image.update(previous)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The success body is read only to check that it parses; a null result, such as a
                // JSON null body, counts as failure.
                val ok = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (ok == null) {
                        image.update(previous)
                    } else {
                        // nothing to undo on success
                    }
                }
            } else {
                // The backend error is parsed but does not change the outcome, which is always a
                // restore of previous.
                val error = body?.let {
                    client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread {
                    image.update(previous)
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                image.update(previous)
            }
        } finally { body?.close() }
    }
}
