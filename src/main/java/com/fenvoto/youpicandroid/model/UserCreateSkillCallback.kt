/*
 * Turns the reply to a skill-creation request into a cached skill and a skill-list entry, then
 * reports success or failure through f. Each path (network error, error status, null id or parse
 * exception) calls f on the UI thread, and the finally block closes the body.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UserCreateSkillCallback(
    private val category: Int,
    private val f: (Boolean) -> Unit,
    private val me: Long,
    private val userModel: UserModel,
    private val client: Client
) : Callback {

    override fun onFailure(call: Call, e: IOException) = uiThread {
        f(false)
    }

    override fun onResponse(call: Call, response: Response) = try {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // The boxed Long type lets a JSON null come back as null instead of failing on a
            // primitive.
            val skillId: Long? = client.gson.fromJson(body.byteStream().reader(), Long::class.javaObjectType)
            uiThread {
                if (skillId == null) f(false)
                else {
                    // Builds the local record only from data already known: the id, category and
                    // owner me, with the other fields at 0, false and empty.
                    val skill = SkillResponse(skillId, category, me, 0, false, emptyList())
                    userModel.model.resource.skillCache.put(skillId, Signal(skill))
                    userModel.model.user.skills(me).addIfFilled(ElementType.Skill, skillId)

                    f(true)
                }
            }
        } else {
            val e = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
            uiThread {
                f(false)
            }
        }
    } catch (e: Exception) {
        // Logs the error with the body text if it can still be read; runCatching stops a failed
        // read from throwing a second time.
        Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { response.body()?.string() }.getOrNull()})")
        uiThread {
            f(false)
        }
    } finally { response.body()?.close() }

}
