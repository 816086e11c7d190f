/*
 * Turns the reply to a request for the signed-in user into a Session for a known token. The body
 * is decoded with the client's Gson on the OkHttp thread, and each outcome is then passed to
 * uiThread, where authModel and the user cache are updated and callback gets either a session or
 * an error. A 403 status makes authModel log out first.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import java.io.IOException
import java.io.InputStreamReader

class AuthFetchMeCallback(private val callback: (session: Session?, error: Throwable?) -> Unit,
                       private val token: String,
                       private val authModel: AuthModel,
                       private val client: Client) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) = uiThread {
        if (e is HttpException && e.code == 403) {
            authModel.logout()
        }
        callback(null, e)
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        val error: BackendError?
        try {
            // A failed status or a missing body both take the error branch below.
            if (response.isSuccessful && body != null) {
                // The stream is read here, before the finally block closes the body, so decoding
                // stays outside the uiThread block.
                val me = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), MeResponse::class.java)
                uiThread {
                    if (me == null) {
                        var e = Exception("decode error")
                        if (e is HttpException && e.code == 403) {
                            authModel.logout()
                        }
                        callback(null, e)
                    } else {
                        if (me != null) {
                            // The session pairs the user id from the response with the token this
                            // callback was built with.
                            val session = Session(me.user.id, token, me.toMe())
                            authModel.updateSession(session, me.user)

                            // An existing cache entry is updated in place so its observers see the
                            // new user; otherwise a new Signal is stored.
                            val signal = authModel.model.resource.userCache.get(me.user.id)
                            if (signal == null) {
                                authModel.model.resource.userCache.put(me.user.id, Signal(me.user))
                            } else {
                                signal.update(me.user)
                            }

                            callback(session, null)
                        } else {
                            callback(null, null)
                        }
                    }
                }
            } else {
                if (body != null) {
                    error = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8),
                            BackendError::class.java)
                } else {
                    error = null
                }
                uiThread {
                    // For example, a 403 whose body decodes to a BackendError becomes
                    // HttpException(403, its error text) and logs out; with no body the message is
                    // empty.
                    val e = HttpException(response.code(), error?.error ?: "")
                    if (e is HttpException && e.code == 403) {
                        authModel.logout()
                    }
                    callback(null, e)
                }
            }
        } catch (ex: Exception) {
            // Reading the rest of the body for the log may itself fail; runCatching turns that
            // into null.
            Log.e("FenvoTo",
                    "Failed to deserialize response: $ex (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                var e = Exception("parse_error")
                if (e is HttpException && e.code == 403) {
                    authModel.logout()
                }
                callback(null, e)
            }
        } finally { body?.close() }
    }
}
