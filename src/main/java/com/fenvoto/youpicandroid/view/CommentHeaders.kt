/*
 * Builds CommentHeader instances whose send action posts the entered text to the backend with
 * OkHttp. messageHeader sends a direct message to a user through App.model.user, and both
 * commentHeader variants create a comment on a resource through App.model.event. Each send builds
 * a query from the current session's id and token, adds the version header, posts a JSON body
 * asynchronously and passes the result to a callback. The id-based commentHeader handles the
 * response inline, updating the local comment cache and lists on the UI thread. The other two
 * delegate that work to SendMessageCallback or CreateCommentCallback.
 */
package com.fenvoto.youpicandroid.view

import android.util.Log
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.CommentResponse
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Identifier
import com.fenvoto.youpicandroid.model.MessageType
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.backendUrl
import com.fenvoto.youpicandroid.model.backendVersion
import com.fenvoto.youpicandroid.model.versionHeader
import com.fenvoto.youpicandroid.style.commentHeight
import com.fenvoto.youpicandroid.style.messageHeight
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Date


/**
 * Returns a header sized by messageHeight that posts the text and type.query to the recipient's
 * message endpoint; it omits the enabled argument that the comment headers pass.
 */
fun messageHeader(recipient: Long, type: MessageType): CommentHeader {
    return CommentHeader(
        dp(messageHeight), "Send a reply"
    ) send@{ text, onCreated ->
        val state = App.model.user
        val client = state.model.client

        // For recipient 42 the path is "user/42/msg".
        val path = "user/$recipient/msg"
        // The session id and token are read when the user sends, not when the header is built, so
        // a session change in between is picked up.
        val query = client.createQuery(
            "context_id" to client.model.auth.currentSession?.id,
            "session_token" to client.model.auth.currentSession?.token
        )

        // The query string is appended directly after the path; no separator is added here.
        var request = Request.Builder().url("$backendUrl/$path$query")
                .addHeader(versionHeader, backendVersion)
        val jsonBody = client.jsonBody("message" to text, "type" to type.query)
        request = request.post(jsonBody)
        // enqueue returns at once, and the callback later runs on an OkHttp thread rather than the
        // UI thread.
        client.http.newCall(request.build())
                .enqueue(SendMessageCallback(client, state, text, recipient, onCreated))
    }
}

/**
 * Returns a comment header that creates a new comment post on that identifier.
 */
fun commentHeader(id: Long, replyTo: Long?, type: ResourceType, enabled: Boolean): CommentHeader {
    // Returns a header sized by commentHeight whose send action creates a comment on the resource
    // with the given id and type; replyTo is null for a top-level comment.
    return CommentHeader(
            dp(commentHeight), "Comment on this", enabled,
            send@{ text, origOnCreated ->
                // Toasts if the comment creation failed
                val onCreated: (Boolean) -> Unit = {
                    if (!it) {
                        // The toast appears only on failure, but the caller's callback runs in
                        // both cases.
                        toast("Could not create your comment")
                    }
                    origOnCreated()
                }

                val state = App.model.event
                val client = state.model.client

                val query = client.createQuery(
                        "context_id" to client.model.auth.currentSession?.id,
                        "session_token" to client.model.auth.currentSession?.token
                )
                var request = Request.Builder().url("$backendUrl/comment$query").addHeader(versionHeader, backendVersion)
                // The target pairs the raw id with its resource type so the backend can tell which
                // kind of resource is meant.
                val jsonBody = client.jsonBody("target" to Identifier(id, type), "replyTo" to replyTo, "text" to text)
                request = request.post(jsonBody)

                client.http.newCall(request.build()).enqueue(object: Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Network failures are reported on the UI thread because the toast and the
                        // caller's callback need it.
                        uiThread { onCreated(false) }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body()
                        try {
                            if (response.isSuccessful && body != null) {
                                // Decoding into the boxed java.lang.Long lets a JSON null come
                                // back as null instead of throwing.
                                val commentId = client.gson.fromJson(body.byteStream().reader(), Long::class.javaObjectType)

                                // Runs on the UI thread once the comment id has been decoded
                                uiThread {
                                    // On success the comment is cached with no replies, the
                                    // current time, and the current session id as author, or 0
                                    // when there is no session. Its replyRoot is copied from the
                                    // cached parent and stays null for top-level comments or when
                                    // the parent is not cached.
                                    if (commentId == null) {
                                        onCreated(false)
                                    } else {
                                        // Get rootId from signal
                                        val rootId = replyTo?.let { id ->
                                            state.model.resource.commentCache[id]?.get()?.replyRoot
                                        }

                                        // Add to comment cache
                                        state.model.resource.commentCache[commentId] = Signal(CommentResponse(
                                                commentId,
                                                replyTo,
                                                rootId,
                                                listOf(),
                                                state.model.auth.currentSession?.id ?: 0L,
                                                text,
                                                Date()
                                        ))

                                        // Add to local log
                                        if (replyTo == null) {
                                            // A top-level comment goes into the resource's comment
                                            // list. A reply is instead put at the front of the
                                            // cached parent's replies, so [5, 3] becomes [new, 5,
                                            // 3], and nothing changes if the parent is not cached.
                                            state.comments(id, type).addIfFilled(ElementType.Comment, commentId)
                                        } else {
                                            // Update parent comment
                                            state.model.resource.commentCache[replyTo]?.let { signal ->
                                                signal.get()?.let { it.copy(replies = listOf(commentId) + (it.replies ?: listOf())) }
                                                        ?.let { signal.update(it) }
                                            }
                                        }

                                        // This runs only after the cache is updated, so the caller
                                        // can already read the new comment.
                                        onCreated(true)
                                    }
                                }
                            } else {
                                // A failed status or a missing body counts as failure. Decoding
                                // the error body can throw, which sends control to the catch
                                // below.
                                body?.let {
                                    client.gson.fromJson(body.byteStream().reader(), BackendError::class.java)
                                }

                                uiThread {
                                    onCreated(false)
                                }
                            }
                        } catch (e: Exception) {
                            // runCatching stops a second failure while reading the body from
                            // escaping the handler. The finally block closes the body on every
                            // path.
                            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
                            uiThread { onCreated(false) }
                        } finally { body?.close() }
                    }
                })
            }
    )
}

/**
 * Returns a comment header that creates a new comment post on that identifier signal.
 */
fun commentHeader(signal: Signal<Long>, replyTo: Long?, type: ResourceType, enabled: Boolean): CommentHeader {
    // Same as the id-based variant, except the target id is read from a signal when the user
    // sends.
    return CommentHeader(
            dp(commentHeight), "Comment on this", enabled,
            send@{ text, origOnCreated ->
                // Toasts if the comment creation failed
                val onCreated: (Boolean) -> Unit = {
                    if(!it) {
                        toast("Could not create your comment")
                    }
                    origOnCreated()
                }

                val state = App.model.event
                // An empty signal makes the comment target id 0.
                val id = signal.get() ?: 0L

                val client = state.model.client
                val query = client.createQuery(
                        "context_id" to client.model.auth.currentSession?.id,
                        "session_token" to client.model.auth.currentSession?.token
                )
                var request = Request.Builder().url("$backendUrl/comment$query").addHeader(versionHeader, backendVersion)
                val jsonBody = client.jsonBody("target" to Identifier(id, type), "replyTo" to replyTo, "text" to text)
                request = request.post(jsonBody)


                // The response, cache updates and result reporting are all left to
                // CreateCommentCallback.
                client.http.newCall(request.build())
                        .enqueue(CreateCommentCallback(client, state, replyTo, text, id, type, onCreated))
            }
    )
}
