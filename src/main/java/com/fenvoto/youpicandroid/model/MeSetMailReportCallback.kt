/*
 * Handles the reply to a request that changed the mail-report flag and passes a Boolean outcome to
 * f. On any failing path it copies the current session with me.mailReport reset to previous,
 * stores that via auth.session.update, then calls f(false). Response parsing happens on the
 * delivering thread, and the rollback and the call to f are handed to uiThread.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// Restores the previous setting in the session whenever the update request fails.
internal class MeSetMailReportCallback(
        private val f: (Boolean) -> Unit,
        private val previous: Boolean,
        private val model: MeModel,
        private val client: Client) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        uiThread {
            // A failure is reported only when e is non-null. For instance, previous = false plus
            // an IOException puts mailReport back to false and calls f(false).
            val result = e == null
            if (!result) {
                // If auth.currentSession is null the let is skipped, so no rollback occurs. The
                // returned session.me is unused.
                with (model) {
                    (auth.currentSession?.let { session ->
                        auth.session.update(session.copy(me = session.me.copy(mailReport = previous)))
                        session.me
                    })
                }
            }
            f(result)
        }
    }

    override fun onResponse(call: Call?, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // Parsing as Unit just verifies the body. An empty body makes Gson return null,
                // which leads to the rollback in the else branch.
                val result = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)
                uiThread {
                    if (result != null) {
                        f(true)
                    } else {
                        with (model) {
                            (auth.currentSession?.let { session ->
                                auth.session.update(session.copy(me = session.me.copy(mailReport = previous)))
                                session.me
                            })
                        }
                        f(false)
                    }
                }
            } else {
                // Parsing happens before the uiThread hop because the finally block closes the
                // body as soon as onResponse exits.
                val error = body?.let { client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                    with (model) {
                        (auth.currentSession?.let { session ->
                            auth.session.update(session.copy(me = session.me.copy(mailReport = previous)))
                            session.me
                        })
                    }
                    f(false)
                }
            }
        } catch (e: Exception) {
            // If the stream was already read, body.string() can throw. runCatching then logs null
            // in its place.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                with (model) {
                    (auth.currentSession?.let { session ->
                        auth.session.update(session.copy(me = session.me.copy(mailReport = previous)))
                        session.me
                    })
                }
                f(false)
            }
        } finally { body?.close() }
    }
}
