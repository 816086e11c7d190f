/*
 * Uploads JPEG data in stages through a backend and an upload host, and reports failures back to
 * the backend. `upload` asks `/upload/policy` for an upload policy and hands the stream, length,
 * listener and `commit` step to `UploadPolicyCallback`. `performUpload` sends the stream as a
 * multipart form built from a policy and then gives the generated key to `UploadS3Callback` along
 * with `commit`. The commit step takes that key as a String: `image` uses `UploadImageCommit`, and
 * `avatar` posts the key to `/upload/avatar`. Listener results are delivered inside `uiThread`
 * blocks, and failures are sent to `/report/upload` through `reportError`.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStream
import java.net.SocketException
import java.net.SocketTimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

class UploadModel(val model: Model) {
    internal val mediaType = MediaType.parse("image/jpeg")

    /**
     * Turns only timeouts into user-facing text and returns null for everything else, including a
     * null input. For example, a SocketException whose message contains "ETIMEDOUT" gets the
     * connection message, while one saying "Connection reset" gives null.
     */
    internal fun errorMessage(e: Throwable?): String? {
        return when (e) {
            is SocketTimeoutException -> "We can't connect to the server. Please make sure you are connected to the internet."
            is SocketException -> when {
                e.message?.contains("ETIMEDOUT") == true -> "We can't connect to the server. Please make sure you are connected to the internet."
                else -> null
            }
            else -> null
        }
    }

    /**
     * The policy request and the form upload are shared with `avatar`; only the commit step passed
     * to `upload` differs.
     */
    fun image(stream: InputStream, length: Long, info: UploadInfo, listener: UploadListener<ImageResponse>) {
        upload(stream, length, listener, UploadImageCommit(this, info, listener))
    }

    fun avatar(stream: InputStream, length: Long, listener: UploadListener<ImageUrl>) {
        // The lambda is the commit step, and `s` is the key the form upload was sent under.
        upload(stream, length, listener) { s: String ->
            val client = model.client
            // With the private auth type, both the session id and the token are put in the query;
            // with no current session, both values are null.
            val authType = AuthType.private
            val realRequest: Request.Builder = Request.Builder()
                    .url(backendUrl + "/upload/avatar" + client.createQuery("context_id" to (if (authType != AuthType.none) client.model.auth.currentSession?.id else null), "session_token" to (if (authType == AuthType.private) client.model.auth.currentSession?.token else null)))
                    .addHeader(versionHeader, backendVersion)
            realRequest.post(client.jsonBody("key" to s))
            client.http.newCall(realRequest.build()).enqueue(object : Callback {
                // Network failures are reported to the backend and passed to the listener on the
                // UI thread.
                override fun onFailure(call: Call, e: IOException) = uiThread {
                    reportError("Failed upload/avatar: $e")
                    listener.onFailure(errorMessage(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body()
                    // The `finally` block closes the body on every path, including after a parse
                    // exception.
                    try {
                        // Success needs a 2xx status and a body; a body that decodes to null is
                        // handled as a decode error.
                        if (response.isSuccessful && body != null) {
                            val result = client.gson.fromJson(body.byteStream().reader(), ImageUrl::class.java)
                            uiThread {
                                when {
                                    result == null -> {
                                        val e = Exception("decode error")
                                        reportError("Failed upload/avatar: $e")
                                        listener.onFailure(errorMessage(e))
                                    }
                                    result != null -> {
                                        listener.onComplete(result)
                                    }
                                    else -> {
                                        val e: Exception? = null
                                        reportError("Failed upload/avatar: $e")
                                        listener.onFailure(errorMessage(e))
                                    }
                                }
                            }
                        } else {
                            // On an error status, the body is read as a BackendError, and its text
                            // goes into an HttpException with the status code. `errorMessage`
                            // gives null for that exception, so the listener receives null.
                            val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                            uiThread {
                                val e = HttpException(response.code(), error?.error ?: "")
                                reportError("Failed upload/avatar: $e")
                                listener.onFailure(errorMessage(e))
                            }
                        }
                    } catch (e: Exception) {
                        // The body stream may already be partly read, so reading the raw text is
                        // wrapped in `runCatching` and logs null if that fails.
                        Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
                        uiThread {
                            val e = Exception("parse_error")
                            reportError("Failed upload/avatar: $e")
                            listener.onFailure(errorMessage(e))
                        }
                    } finally { body?.close() }
                }
            })
        }
    }

    /**
     * First step of every upload: posts an empty JSON body with the session id and token.
     */
    fun upload(stream: InputStream, length: Long, listener: UploadListener<*>, commit: (String) -> Unit) {
        val client = model.client
        val authType = AuthType.private
        val realRequest: Request.Builder = Request.Builder()
                .url(backendUrl + "/upload/policy" + client.createQuery("context_id" to (if (authType != AuthType.none) client.model.auth.currentSession?.id else null), "session_token" to (if (authType == AuthType.private) client.model.auth.currentSession?.token else null)))
                .addHeader(versionHeader, backendVersion)
        realRequest.post(client.jsonBody())
        client.http.newCall(realRequest.build()).enqueue(UploadPolicyCallback(client, this, stream, length, listener, commit))
    }

    /**
     * Uses no auth, so both query values are null. The session id goes in the JSON instead, and -1
     * is sent when no one is signed in.
     */
    fun reportError(s: String) {
        val client = model.client
        val authType = AuthType.none
        val realRequest: Request.Builder = Request.Builder()
                .url(backendUrl + "/report/upload" + client.createQuery("context_id" to (if (authType != AuthType.none) client.model.auth.currentSession?.id else null), "session_token" to (if (authType == AuthType.private) client.model.auth.currentSession?.token else null)))
                .addHeader(versionHeader, backendVersion)
        realRequest.post(client.jsonBody("user_id" to (model.auth.currentSession?.id ?: -1L), "error" to s, "platform" to "android"))
        client.http.newCall(realRequest.build()).enqueue(UploadReportErrorCallback(client))
    }

    internal fun performUpload(policy: UploadPolicy, stream: InputStream, length: Long, listener: UploadListener<*>, commit: (String) -> Unit) {
        // Adds a random suffix from 0 to 1,000,000 to the policy key. For example, key "abc" with
        // a random value of 0.4231 rounds to 423100 and gives "abc_423100".
        val key = "${policy.key}_${Math.round(Math.random() * 1_000_000)}"
        val file = UploadFileBody(this, stream, listener, length)
        val request: Request.Builder = Request.Builder()
                .url(System.getProperty("youpic.upload", "https://uploads.example"))
        // The signed policy fields come before the file part, which is added last, as the S3 POST
        // form upload expects. Asking for success status 200 makes a successful upload answer with
        // 200.
        request.method("POST", MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("AWSAccessKeyId", policy.AWSAccessKeyId)
                .addFormDataPart("acl", policy.acl)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("policy", policy.policy)
                .addFormDataPart("signature", policy.signature)
                .addFormDataPart("Content-Type", "image/jpeg")
                .addFormDataPart("file", "file.jpg", file)
                .build())
        // The callback receives the generated key so the commit step can refer to the stored
        // object.
        model.client.http.newCall(request.build()).enqueue(UploadS3Callback(this, listener, commit, key))
    }
}
