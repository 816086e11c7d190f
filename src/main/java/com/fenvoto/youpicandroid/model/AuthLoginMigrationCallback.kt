/*
 * Finishes a login migration by fetching the current user with a known token and then opening the
 * main page. It has no result callback: success is shown only by resetting the activity's page
 * stack to MainPage.open(0). On success the session is stored through AuthModel.updateSession and
 * the user is put into the shared user cache, in that order, before navigation. A non-success
 * reply with status 403 logs the user out, and any other failure is dropped after logging.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AuthLoginMigrationCallback(
    private val client: Client,
    private val model: AuthModel,
    private val token: String,
): Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            if (e is HttpException && e.code == 403) {
                model.logout()
            }

            // Go to the main page only when there is no error.
            if (e == null) {
                App.activity?.controller?.resetStack(MainPage.open(0))
            }
        }
    }

    /**
     * Parsing runs on OkHttp's background thread; every change to the model and every navigation
     * is posted through uiThread.
     */
    override fun onResponse(call: Call, response: Response) {
        val data = response.body()

        try {
            if (response.isSuccessful && data != null) {
                val me = client.gson.fromJson(data.byteStream().reader(), MeResponse::class.java)

                uiThread {
                    if (me != null) {
                        // The token comes from the constructor because the reply carries only user
                        // data.
                        val session = Session(me.user.id, token, me.toMe())
                        model.updateSession(session, me.user)

                        // Update user in cache.
                        val userSignal = model.model.resource.userCache[me.user.id]
                        if (userSignal == null) {
                            model.model.resource.userCache[me.user.id] = Signal(me.user)
                        } else {
                            userSignal.update(me.user)
                        }

                        // Go to the main page.
                        App.activity?.controller?.resetStack(MainPage.open(0))
                    } else {
                        val e = java.lang.Exception("decode error")
                        if (e is HttpException && e.code == 403) {
                            model.logout()
                        }
                    }
                }
            } else {
                // Deserialize error.
                val e = data
                    ?.byteStream()
                    ?.reader()
                    ?.let { client.gson.fromJson(it, BackendError::class.java) }

                uiThread {
                    // The backend error text goes into the exception, but only the status code is
                    // used: 403 forces logout, and any other status leaves the user on the current
                    // page.
                    val e = HttpException(response.code(), e?.error ?: "")
                    if (e.code == 403) {
                        model.logout()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // The body is re-read for the log line inside runCatching, so a failed second read
            // yields null instead of throwing.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { data?.string() }.getOrNull()})")

            uiThread {
                val e = java.lang.Exception("parse_error")
                if (e is HttpException && e.code == 403) {
                    model.logout()
                }
            }
        } finally { data?.close() }
    }
}
