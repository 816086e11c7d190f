/*
 * Reverts a clap delta by calling the model's clapMap entry for the type with -add, always on the
 * UI thread. Success means an HTTP-successful response whose body parses to true, and every other
 * outcome, thrown exceptions included, triggers the revert.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

// Undoes the local clap count change whenever the request does not succeed
class EventClapCallback(val client: Client, val model: EventModel, val type: ResourceType, val id: Long, val add: Int) : Callback {
    /**
     * For example, a clap sent with add=1 is undone by invoking the entry with -1.
     */
    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            model.clapMap[type]?.invoke(id, -add)
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        try {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }

                uiThread {
                    model.clapMap[type]?.invoke(id, -add)
                }
            } else {
                // The body is parsed as a boxed Boolean, so an empty body comes back as null
                // instead of throwing.
                val res = client.gson.fromJson(body.byteStream().reader(), Boolean::class.javaObjectType)

                uiThread {
                    if (res == null) {
                        model.clapMap[type]?.invoke(id, -add)
                    } else if (res == false) {
                        model.clapMap[type]?.invoke(id, -add)
                    }
                }
            }
        } catch(t: Exception) {
            // runCatching keeps this log line from throwing if the body was already consumed or
            // cannot be read again.
            Log.e("FenvoTo", "Failed to deserialize response: $t (${runCatching { response.body()?.string() }.getOrNull()})")

            uiThread {
                model.clapMap[type]?.invoke(id, -add)
            }
        } finally { response.body()?.close() }
    }
}
