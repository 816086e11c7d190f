/*
 * Posts the outcome of a comment request to the UI thread as typed result objects instead of
 * calling a lambda. A network failure yields CommentPostFailure, a parsed id CommentPostResult, an
 * error status CommentPostError, and a thrown exception CommentPostParseError. Each object
 * receives this callback as its first argument.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.view.CommentPostFailure
import com.fenvoto.youpicandroid.view.CommentPostResult
import com.fenvoto.youpicandroid.view.CommentPostError
import com.fenvoto.youpicandroid.view.CommentPostParseError
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EventCommentFailureCallback(private val client: Client) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread(CommentPostFailure(this, e))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val commentId = client.gson
                    .fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Long::class.javaObjectType)
                // commentId can be null here if the body was JSON null.
                uiThread(CommentPostResult(this, commentId))
            } else {
                // With no body the error stays null, and CommentPostError still gets the raw
                // response.
                val error = body?.let {
                    client.gson
                        .fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread(CommentPostError(this, response, error))
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread(CommentPostParseError(this))
        } finally { body?.close() }
    }
}
