/*
 * Handles the server's reply to creating a comment on a resource. The body is parsed as the new
 * comment's id. On success, a local CommentResponse is put into the shared comment cache, so the
 * new comment is visible without a refetch. A top-level comment is added to the resource's comment
 * list, and a reply is prepended to its parent's replies. Every outcome, including network and
 * parse failures, reports through onCreated on the UI thread, and the body is closed in finally.
 */
package com.fenvoto.youpicandroid.view

import android.util.Log

import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.Client
import com.fenvoto.youpicandroid.model.CommentResponse
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.EventModel
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread

import java.io.IOException
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CreateCommentCallback(
        private val client: Client,
        private val model: EventModel,
        private val replyTo: Long?,
        private val text: String,
        private val id: Long,
        private val type: ResourceType,
        private val onCreated: (Boolean) -> Unit): Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            // A non-2xx status and a missing body both count as failure. Any error body is read as
            // BackendError, and onCreated still gets false.
            if (!response.isSuccessful || body == null) {
                body?.let {
                    client.gson.fromJson(it.byteStream().reader(), BackendError::class.java)
                }
                uiThread {
                    onCreated(false)
                }
            } else {
                // A successful body is a bare JSON number. The boxed Long type lets a JSON null
                // come back as null instead of throwing.
                val commentId = client.gson.fromJson(body.byteStream().reader(), Long::class.javaObjectType)
                uiThread {
                    if (commentId == null) {
                        onCreated(false)
                    } else {
                        commentId?.also { commentId ->
                            val replyRoot = replyTo?.let {
                                this.model.model.resource.commentCache[it]?.get()?.replyRoot
                            }
                            // Built locally with the current time and the signed-in user's id, or
                            // 0 when there is no session. Replies start empty.
                            val comment = CommentResponse(
                                    id = commentId,
                                    replyTo = replyTo,
                                    replyRoot = replyRoot,
                                    replies = emptyList(),
                                    user = this.model.model.auth.currentSession?.id ?: 0,
                                    text = text,
                                    created = Date())
                            // The comment is cached before its id is added to any list, so the id
                            // already resolves from the cache when a list changes.
                            this.model.model.resource.commentCache.put(commentId, Signal(comment))
                            if (replyTo == null) {
                                this.model.comments(id, type).addIfFilled(ElementType.Comment, commentId)
                            } else {
                                // The new id is prepended to the parent's replies, so [7, 3] plus
                                // new id 9 becomes [9, 7, 3], and null replies count as empty. If
                                // the parent is not cached, nothing changes, but onCreated still
                                // gets true.
                                this.model.model.resource.commentCache[replyTo]?.also { reply ->
                                    reply.get()
                                            ?.let { it.copy(replies = listOf(commentId) + it.replies.orEmpty()) }
                                            ?.also { reply.update(it) }
                                }
                            }
                            onCreated(true)
                        } ?: onCreated(false)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while parsing or updating is logged, with the body text if it can
            // still be read, and then reported as false.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                onCreated(false)
            }
        } finally { body?.close() }
    }

    /**
     * Connection-level failures also report false on the UI thread.
     */
    override fun onFailure(call: Call, e: IOException) = uiThread {
        onCreated(false)
    }
}
