/*
 * Handles the server reply to a request that saves the mail-notify setting, and every path ends in
 * onSave with a success flag. onFailure and onResponse both pass their outcome into uiThread.
 * onResponse reads and closes the body first, so the lambdas capture only decoded values and never
 * the stream. Each failure path goes through handleError, which puts mailNotify in the current
 * session back to the previous value before reporting false.
 */
package com.fenvoto.youpicandroid.page.type

import android.util.Log
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.Client
import com.fenvoto.youpicandroid.model.HttpException
import com.fenvoto.youpicandroid.model.MeModel
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SettingsMailNotifySaveCallback(
    private val client: Client,
    private val previous: Boolean,
    private val model: MeModel,
    private val enabled: Boolean,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            val ok = e == null
            if (!ok) revert()
            onSave(ok)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The success body is decoded only to check that it parses. The result is Unit,
                // and a null from Gson, as for an empty body, is treated as a decode error.
                val obj: Unit? =
                    client.gson.fromJson<Unit>(
                        InputStreamReader(body.byteStream(), Charsets.UTF_8),
                        Unit::class.java,
                    )
                uiThread {
                    if (obj == null) {
                        handleError(Exception("decode error"))
                    } else {
                        onSave(true)
                    }
                }
            } else {
                val error: BackendError? =
                    body?.let {
                        client.gson.fromJson<BackendError>(
                            InputStreamReader(it.byteStream(), Charsets.UTF_8),
                            BackendError::class.java,
                        )
                    }
                // A non-success status becomes an HttpException carrying the code and the backend
                // message. For example, a 500 with no body gives HttpException(500, "").
                uiThread { handleError(HttpException(response.code(), error?.error ?: "")) }
            }
        } catch (e: Exception) {
            // If reading the rest of the body fails, runCatching turns that into null, so the log
            // line is still written with the original exception.
            Log.e(
                "FenvoTo",
                "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})",
            )
            uiThread { handleError(Exception("parse_error")) }
        } finally { body?.close() }
    }

    // Puts the previous value back into the current session after a failed save.
    private fun revert() {
        val currentSession = model.auth.currentSession
        if (currentSession != null) {
            model.auth.session.update(currentSession.copy(me = currentSession.me.copy(mailNotify = previous)))
        }
    }

    private fun handleError(e: Throwable) {
        revert()
        onSave(false)
    }
}
