/*
 * Reverts an endorsement on a skill by calling the model's likeMap Skill entry on the UI thread,
 * passing the opposite flag and a count step of -1 when set was true or +1 otherwise. An
 * HTTP-successful response whose body parses to a non-null Unit counts as success, and every other
 * outcome reverts.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

// Undoes the local endorsement change whenever the request does not succeed
class EventEndorseCallback(val client: Client, val model: EventModel, val skillId: Long, val set: Boolean) : Callback {
    /**
     * Unlike the other paths, the revert here runs only when an exception object is actually
     * supplied.
     */
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
            if (e != null) {
                model.likeMap[ResourceType.Skill]?.invoke(skillId, !set, if (set) -1 else 1)
            }
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        try {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                val error = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }

                uiThread {
                    model.likeMap[ResourceType.Skill]?.invoke(skillId, !set, if (set) -1 else 1)
                }
            } else {
                // An empty body parses to null and is treated as failure below.
                val res = client.gson.fromJson(body.byteStream().reader(), Unit::class.java)

                uiThread {
                    if (res == null) {
                        model.likeMap[ResourceType.Skill]?.invoke(skillId, !set, if (set) -1 else 1)
                    }
                }
            }
        } catch(t: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $t (${runCatching { response.body()?.string() }.getOrNull()})")

            uiThread {
                model.likeMap[ResourceType.Skill]?.invoke(skillId, !set, if (set) -1 else 1)
            }
        } finally { response.body()?.close() }
    }
}
