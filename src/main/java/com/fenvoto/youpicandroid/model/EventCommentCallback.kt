/*
 * Handles the server reply to posting an event comment or reply. On success it reads the new
 * comment id, builds a local CommentResponse from the constructor's text and context, caches it as
 * a Signal, and links it into the event's comment list or the parent's replies before calling
 * f(true). Network errors, error statuses, a null id and parse exceptions each end in f(false).
 * The cache edits and calls to f run inside uiThread blocks, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class EventCommentCallback(private val f: (Boolean) -> Unit, private val id: Long, private val replyTo: Long?, private val text: String, private val type: ResourceType, private val eventModel: EventModel, private val client: Client) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Reading into Long's object type lets Gson yield null for a JSON null body rather
                // than throw, so that case reaches f(false).
                val commentId = client.gson
                    .fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Long::class.javaObjectType)
                uiThread {
                    if (commentId == null) {
                        f(false)
                    } else {
                        if (commentId != null) {
                            // The reply root comes from the cached parent, so it is null when the
                            // parent is not cached; the author id is 0 when there is no session.
                            val comment = CommentResponse(commentId, replyTo, replyTo?.let { eventModel.model.resource.commentCache.get(it)?.get()?.replyRoot }, emptyList(), eventModel.model.auth.currentSession?.id ?: 0, text, Date())
                            eventModel.model.resource.commentCache.put(commentId, Signal(comment))
                            if (replyTo == null) {
                                eventModel.comments(id, type).addIfFilled(ElementType.Comment, commentId)
                            } else {
                                // Prepend the new reply to the parent's cached replies
                                eventModel.model.resource.commentCache.get(replyTo)?.apply {
                                    get()?.let { update(it.copy(replies = listOf(commentId) + (it.replies ?: emptyList()))) }
                                }
                            }
                            f(true)
                        } else {
                            f(false)
                        }
                    }
                }
            } else {
                val error = body?.let {
                    client.gson
                        .fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
                }
                uiThread {
                    f(false)
                }
            }
        } catch (e: Exception) {
            // runCatching keeps a failure to re-read the body from escaping the catch block, and
            // the log then shows null.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                f(false)
            }
        } finally { body?.close() }
    }
}
