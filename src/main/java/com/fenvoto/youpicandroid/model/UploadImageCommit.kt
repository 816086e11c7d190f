/*
 * Runs as a (String)->Unit once a file is stored under a key: it registers that key and the
 * UploadInfo with the backend, then updates local state and notifies the listener. The request
 * goes out asynchronously through OkHttp, and every listener call and error report on the response
 * path is wrapped in uiThread. A decoded Response goes to the resource cache, and its first image
 * is recorded as the user's newest. The cached picture count is then bumped and the session's
 * nextUpload may be moved forward before onComplete fires.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request

internal class UploadImageCommit(val upload: UploadModel, val info: UploadInfo, val listener: UploadListener<ImageResponse>) : (String)->Unit {

    override fun invoke(key: String) {
        // Without a current session nothing is sent and the listener is never called.
        val id = upload.model.auth.currentSession?.id ?: return

        val client = upload.model.client

        val request = Request.Builder()
                .url("${backendUrl}/upload/image${client.createQuery("context_id" to client.model.auth.currentSession?.id, "session_token" to client.model.auth.currentSession?.token)}")
                .addHeader(versionHeader, backendVersion)

        request.post(upload.model.client.jsonBody("key" to key, "info" to info))

        upload.model.client.http.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = uiThread {
                upload.reportError("Failed upload/image: $e")
                listener.onFailure(upload.errorMessage(e))
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val body = response.body()
                try {
                    if (!response.isSuccessful || body == null) {
                        // Error bodies are decoded as BackendError so that its text goes into the
                        // HttpException; a missing body gives an empty message.
                        val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                        uiThread {
                            upload.reportError("Failed upload/image: ${HttpException(response.code(), error?.error ?: "")}")
                            listener.onFailure(upload.errorMessage(HttpException(response.code(), error?.error ?: "")))
                        }
                    } else {
                        val value = client.gson.fromJson(body.byteStream().reader(), Response::class.java)
                        uiThread {
                            value.apply {
                                // Gson yields null for an empty body, which is reported as a
                                // decode error.
                                if (this == null) {
                                    upload.reportError("Failed upload/image: ${Exception("decode error")}")
                                    listener.onFailure(upload.errorMessage(Exception("decode error")))
                                } else upload.model.resource.onReceive(this).let {
                                    // A response without images ends here, and neither onComplete
                                    // nor onFailure is called.
                                    val image = Image?.getOrNull(0) ?: return@apply

                                    upload.model.user.newest(id).addIfFilled(ElementType.Image, image.id)
                                    // Picture count after this upload, and whether status bit 8 is set
                                    val limit = upload.model.resource.userCache[id]?.run {
                                        get()?.let { user ->
                                            update(user.copy(count = user.count.copy(pictures = user.count.pictures + 1)))
                                            // The count changes only when the user is cached and
                                            // present; otherwise limit stays null and nextUpload
                                            // is left alone. Example: 9 cached pictures with bit 8
                                            // clear give Pair(10, false), which triggers the delay
                                            // below.
                                            Pair(user.count.pictures + 1, (user.status and 8) != 0)
                                        }
                                    }

                                    upload.model.me.auth.currentSession?.apply {
                                        // From ten pictures on, without bit 8, the timestamp is set twelve hours ahead
                                        upload.model.me.auth.session.update(copy(me = if (limit != null && limit.first >= 10 && !limit.second) me.copy(nextUpload = System.currentTimeMillis() + 12 * 3600 * 1000) else me))
                                        me
                                    }

                                    listener.onComplete(image)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while decoding or updating caches is logged with whatever body
                    // text can still be read, then reported as parse_error.
                    Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
                    uiThread {
                        upload.reportError("Failed upload/image: ${Exception("parse_error")}")
                        listener.onFailure(upload.errorMessage(Exception("parse_error")))
                    }
                } finally { body?.close() }
            }
        })
    }

}
