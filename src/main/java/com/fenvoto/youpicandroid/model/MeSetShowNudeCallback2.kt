/*
 * Completes a request that changes the show-nude setting, with `previous` being the value written
 * back into the session when the change does not go through. Success hands true to the callback. A
 * transport failure, a non-successful status, a null decode result or a thrown parse exception all
 * restore me.showNude to `previous` and hand false to the callback. Parsing runs on the OkHttp
 * thread, while session updates and the callback run through uiThread.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.InputStreamReader

class MeSetShowNudeCallback2(
    private val meModel: MeModel,
    private val client: Client,
    private val previous: Boolean,
    private val callback: (Boolean) -> Unit
) : Callback {
    override fun onFailure(call: Call, error: IOException?) {
        uiThread {
            if (error != null) {
                // Restore the previous value in the current session
                val currentSession = meModel.auth.currentSession
                // Without a current session, for example after logout, the rollback is skipped but
                // the callback still fires.
                if (currentSession != null) {
                    meModel.auth.session.update(currentSession.copy(me = currentSession.me.copy(showNude = previous)))
                }
            }
            // Reports true only when error is null; a non-null error has already rolled the
            // setting back.
            callback(error == null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The body is decoded as Unit only to check that the result is non-null; its
                // content is not used further.
                val ok = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (ok != null) {
                        callback(true)
                    } else {
                        val currentSession = meModel.auth.currentSession
                        if (currentSession != null) {
                            meModel.auth.session.update(currentSession.copy(me = currentSession.me.copy(showNude = previous)))
                        }
                        callback(false)
                    }
                }
            } else {
                val backendError = body?.let { client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java) }
                // Any non-successful status counts as failure whatever its code or message, so the
                // same rollback runs.
                uiThread {
                    val error = HttpException(response.code(), backendError?.error ?: "")
                    val currentSession = meModel.auth.currentSession
                    if (currentSession != null) {
                        meModel.auth.session.update(currentSession.copy(me = currentSession.me.copy(showNude = previous)))
                    }
                    callback(false)
                }
            }
        } catch (parseException: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $parseException (${runCatching { body?.string() }.getOrNull()})")
            // Parse failures roll back exactly like HTTP errors, so the session never keeps a
            // value the server did not confirm.
            uiThread {
                val currentSession = meModel.auth.currentSession
                if (currentSession != null) {
                    meModel.auth.session.update(currentSession.copy(me = currentSession.me.copy(showNude = previous)))
                }
                callback(false)
            }
        } finally { body?.close() }
    }
}
