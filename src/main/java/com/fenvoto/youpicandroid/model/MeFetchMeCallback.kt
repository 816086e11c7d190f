/*
 * Handles the OkHttp result of a request for the current user. On success it decodes a MeResponse
 * and builds a Session from the user id, the token passed in and the converted profile. It stores
 * that session in the auth model and inserts or refreshes the user's Signal in the shared user
 * cache. Failures become HttpException values, and a 403 logs the user out. Decoding runs on the
 * OkHttp callback thread, while every model change runs inside a uiThread block.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.InputStreamReader

class MeFetchMeCallback(private val client: Client, private val authModel: AuthModel, private val token: String) : Callback {
    override fun onFailure(call: Call, error: IOException) {
        uiThread {
            if (error is HttpException && error.code == 403) {
                authModel.logout()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            // Only a successful status with a body is decoded as MeResponse; any other response is
            // read as a BackendError instead.
            if (response.isSuccessful && body != null) {
                val me = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), MeResponse::class.java)
                uiThread {
                    if (me != null) {
                        val session = Session(me.user.id, token, me.toMe())

                        authModel.updateSession(session, me.user)

                        // An existing Signal is updated in place rather than replaced, so
                        // observers already holding it receive the new user.
                        val existingCached = authModel.model.resource.userCache[me.user.id]
                        if (existingCached == null) {
                            authModel.model.resource.userCache[me.user.id] = Signal(me.user)
                        } else {
                            existingCached.update(me.user)
                        }
                    } else {
                        val error = Exception("decode error")
                        if (error is HttpException && error.code == 403) {
                            authModel.logout()
                        }
                    }
                }
            } else {
                // With no body the message falls back to an empty string.
                val backendError = body?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }
                uiThread {
                    val error = HttpException(response.code(), backendError?.error ?: "")
                    if (error.code == 403) {
                        authModel.logout()
                    }
                }
            }
        } catch (parseException: Exception) {
            // runCatching guards the body read, which may fail after the stream was partly
            // consumed above.
            Log.e("FenvoTo", "Failed to deserialize response: $parseException (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                val error = Exception("parse_error")
                if (error is HttpException && error.code == 403) {
                    authModel.logout()
                }
            }
        } finally { body?.close() }
    }
}
