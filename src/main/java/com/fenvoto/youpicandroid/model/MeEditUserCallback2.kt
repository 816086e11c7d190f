/*
 * Completes a user edit request and reports its result through callback as true or false. client,
 * callback and meModel are lateinit and must be assigned before the call is enqueued, or reading
 * them throws. Once the request counts as successful, userData, if set, is written into the
 * current session user's entry in the model's user cache. Success means a 2xx reply whose body
 * decodes to a non-null value, while HTTP errors, null decodes and parse exceptions report false.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeEditUserCallback2 : Callback {
    lateinit var client: Client
    lateinit var callback: (success: Boolean) -> Unit
    lateinit var meModel: MeModel
    var userData: UserResponse? = null

    /**
     * A null exception counts as success: the cache is refreshed and true is reported, while any
     * real IOException reports false.
     */
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            if (e == null) {
                meModel.let {
                    val me = it.auth.currentSession
                    if (me != null) {
                        // The cache changes only when a session exists and the cache already holds
                        // an entry for its id; otherwise callback still receives true.
                        val meSignal = it.model.resource.userCache[me.id]
                        if (meSignal != null) {
                            meSignal.get()
                            userData?.let { data ->
                                meSignal.update(data)
                            }
                        }
                    }
                }
                callback(true)
            } else {
                callback(false)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val bodyText = response.body()
        try {
            if (response.isSuccessful && bodyText != null) {
                val resp = client.gson.fromJson(bodyText.byteStream().reader(Charsets.UTF_8), Unit::class.java)
                uiThread {
                    if (resp == null) {
                        callback(false)
                    } else {
                        meModel.let {
                            val me = it.auth.currentSession
                            if (me != null) {
                                val meSignal = it.model.resource.userCache[me.id]
                                if (meSignal != null) {
                                    meSignal.get()
                                    userData?.let { data ->
                                        meSignal.update(data)
                                    }
                                }
                            }
                        }
                        callback(true)
                    }
                }
            } else {
                val error = bodyText?.let {
                    client.gson.fromJson(bodyText.byteStream().reader(Charsets.UTF_8), BackendError::class.java)
                }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                    callback(false)
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { bodyText?.string() }.getOrNull()})")
            uiThread {
                callback(false)
            }
        } finally { bodyText?.close() }
    }
}
