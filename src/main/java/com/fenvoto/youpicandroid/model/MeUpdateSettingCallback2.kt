/*
 * Turns a settings request into one Boolean passed to onResult on the ui thread. The body is read
 * on OkHttp's callback thread and closed in finally; only a success response that Gson decodes to
 * a value gives true, while all other outcomes give false.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeUpdateSettingCallback2 : Callback {
    /**
     * client and onResult are lateinit and must be set before enqueueing, since every callback
     * path reaches them.
     */
    lateinit var client: Client
    lateinit var onResult: (success: Boolean) -> Unit
    override fun onFailure(call: Call, e: IOException) = uiThread { this.onResult(e == null) }
    override fun onResponse(call: Call, response: Response) {
        var body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val responseJson: Unit? =
                    client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), Unit::class.java)
                uiThread {
                    // An empty success body decodes to null and so reports false; a non-null
                    // decoded value reports true.
                    if (responseJson == null)
                        this.onResult(false)
                    else responseJson?.let { value: Unit -> this.onResult(true) }
                }
            } else {
                val errorJson: BackendError? =
                    if (body != null) client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), BackendError::class.java) else null
                // The decoded error is not passed on, so the caller only learns false; a throw
                // while decoding it also ends in false through the catch.
                uiThread { this.onResult(false) }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { this.onResult(false) }
        } finally { body?.close() }
    }
}
