package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.view.CommentHeaderCommentInlinedPostClosure1x1
import com.fenvoto.youpicandroid.view.CommentHeaderCommentInlinedPostClosure1x2
import com.fenvoto.youpicandroid.view.CommentHeaderCommentInlinedPostClosure1x3
import com.fenvoto.youpicandroid.view.CommentHeaderCommentInlinedPostClosure1x4
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EventCommentFailureCallback(private val client: Client) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread(CommentHeaderCommentInlinedPostClosure1x1(this, e))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val commentId = client.gson
                    .fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Long::class.javaObjectType)
                uiThread(CommentHeaderCommentInlinedPostClosure1x2(this, commentId))
            } else {
                val error = body?.let {
                    client.gson
                        .fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread(CommentHeaderCommentInlinedPostClosure1x3(this, response, error))
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread(CommentHeaderCommentInlinedPostClosure1x4(this))
        } finally { body?.close() }
    }
}
