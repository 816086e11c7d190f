/*
 * Handles the reply to the request for the signed-in user's profile. On success it decodes a
 * MeResponse and builds a Session from the user id, the token passed in and toMe(). It stores that
 * session through authModel, refreshes the shared user cache and passes the session to f. A
 * non-success status becomes an HttpException, and a 403 also logs out. Decoding exceptions become
 * "parse_error". f runs once inside uiThread with exactly one non-null argument, and the body is
 * closed in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AuthLoginFetchMeCallback(private val client: Client, private val authModel: AuthModel, private val token: String, private val f: (Session?, Throwable?) -> Unit): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            val error: Throwable = e
            if (error is HttpException && error.code == 403) {
                authModel.logout()
            }
            f(null, error)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val obj = client.gson.fromJson(InputStreamReader(body.byteStream(), "UTF-8"), MeResponse::class.java)
                uiThread {
                    if (obj == null) {
                        val e: Throwable = Exception("decode error")
                        if (e is HttpException && e.code == 403) {
                            authModel.logout()
                        }
                        f(null, e)
                    } else {
                        val session = Session(obj.user.id, token, obj.toMe())
                        // The session is stored and the cache updated before f runs, so code
                        // reached from f already sees the new session and user.
                        authModel.updateSession(session, obj.user)
                        val cached = authModel.model.resource.userCache.get(obj.user.id)
                        // An existing cache entry keeps its Signal object and gets update()
                        // instead of being replaced by a new Signal.
                        if (cached == null) {
                            authModel.model.resource.userCache.put(obj.user.id, Signal(obj.user))
                        } else {
                            cached.update(obj.user)
                        }
                        f(session, null)
                    }
                }
            } else {
                val error = if (body != null) client.gson.fromJson(InputStreamReader(body.byteStream(), "UTF-8"), BackendError::class.java) else null
                uiThread {
                    val e = HttpException(response.code(), error?.error ?: "")
                    // Only 403 triggers logout. A 401 or 500, for example, reaches f while the
                    // session is left untouched here.
                    if (e.code == 403) {
                        authModel.logout()
                    }
                    f(null, e)
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: ${e} (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                val e = Exception("parse_error")
                if (e is HttpException && e.code == 403) {
                    authModel.logout()
                }
                f(null, e)
            }
        } finally { body?.close() }
    }
}
