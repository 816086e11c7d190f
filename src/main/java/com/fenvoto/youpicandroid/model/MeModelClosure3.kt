package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeModelClosure3(
    private val model: MeModel,
    private val client: Client,
    private val callback: (Boolean) -> Unit,
    private val previous: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            if (e != null) {
                model.auth.currentSession?.let {
                    model.auth.session.update(it.copy(me = it.me.copy(previous = previous)))
                }
            }

            callback(e == null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val parsed = client.gson.fromJson(
                    body.byteStream().reader(),
                    Unit::class.java
                )

                uiThread {
                    if (parsed != null) {
                        callback(true)
                    } else {
                        model.auth.currentSession?.let {
                            model.auth.session.update(it.copy(me = it.me.copy(previous = previous)))
                        }

                        callback(false)
                    }
                }
            } else {
                // The backend error is read but not passed on to the callback.
                body?.let {
                    client.gson.fromJson(
                        it.byteStream().reader(),
                        BackendError::class.java
                    )
                }

                uiThread {
                    model.auth.currentSession?.let {
                        model.auth.session.update(it.copy(me = it.me.copy(previous = previous)))
                    }

                    callback(false)
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${body?.string()})")
            uiThread {
                model.auth.currentSession?.let {
                    model.auth.session.update(it.copy(me = it.me.copy(previous = previous)))
                }

                callback(false)
            }
        }
    }
}
