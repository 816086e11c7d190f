/*
 * Handles the answer to an upload-policy request. A decoded UploadPolicy is passed on the UI
 * thread to upload.performUpload, together with the stream, length, listener and commit it was
 * built with. Every failure goes through fail: network errors, a null decode, an error status
 * carrying a BackendError message, or a parse exception. fail logs the error through the upload
 * model and gives the listener a user-facing message. The response body is closed in every case.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadPolicyCallback(private val client: Client, private val upload: UploadModel, private val stream: InputStream, private val length: Long,
                                          private val listener: UploadListener<*>, private val commit: (String) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) = uiThread { fail(e) }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val policy = client.gson.fromJson(body.byteStream().reader(), UploadPolicy::class.java)
                // A null policy, as Gson returns for an empty body, is treated as a decode error
                // rather than passed to performUpload.
                uiThread { if (policy == null) fail(Exception("decode error")) else upload.performUpload(policy, stream, length, listener, commit) }
            } else {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread { fail(HttpException(response.code(), error?.error ?: "")) }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { fail(Exception("parse_error")) }
        } finally { body?.close() }
    }

    /**
     * Runs only on the UI thread: every caller wraps it in uiThread.
     */
    private fun fail(e: Throwable) {
        upload.reportError("Failed upload/policy: $e")
        listener.onFailure(upload.errorMessage(e))
    }
}
