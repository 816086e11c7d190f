/*
 * Reverts a boolean toggle through a caller-supplied map of per-type handlers, invoking the
 * handler for type with !set and a count step of -1 if set was true or +1 otherwise, always on the
 * UI thread. Only an HTTP-successful response whose body parses to true avoids the revert, and a
 * type with no handler makes every path a no-op.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

// Undoes the local state change whenever the request does not succeed
class EventToggleCallback(val client: Client, val map: Map<ResourceType, ((Long, Boolean, Int) -> Unit)>, val type: ResourceType, val id: Long, val set: Boolean) : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            // For example, set=true reverts as (id, false, -1), and set=false reverts as (id,
            // true, +1).
            map[type]?.invoke(id, !set, if (set) -1 else 1)
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        try {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }

                uiThread {
                    map[type]?.invoke(id, !set, if (set) -1 else 1)
                }
            } else {
                // The boxed Boolean lets an empty body come back as null rather than throwing.
                val res = client.gson.fromJson(body.byteStream().reader(), Boolean::class.javaObjectType)

                uiThread {
                    if (res == null) {
                        map[type]?.invoke(id, !set, if (set) -1 else 1)
                    } else if (res == false) {
                        map[type]?.invoke(id, !set, if (set) -1 else 1)
                    }
                }
            }
        } catch(t: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $t (${runCatching { response.body()?.string() }.getOrNull()})")

            uiThread {
                map[type]?.invoke(id, !set, if (set) -1 else 1)
            }
        } finally { response.body()?.close() }
    }
}
