/*
 * Takes the reply to an event count request on OkHttp's callback thread and posts one outcome
 * object, built around this callback, to the UI thread. The outcome is the transport failure, the
 * decoded EventCount, an HTTP error with a BackendError decoded when a body exists, or a parse
 * error. The body is closed in finally on every path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeFetchCountCallback(
        internal val client: Client,
        internal val model: MeModel,
        internal val session: Session) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread(MeFetchCountFailure(this, e))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val count = client.gson.fromJson(body.byteStream().reader(), EventCount::class.java)
                uiThread(MeFetchCountReceived(this, count))
            } else {
                val err = if (body != null) client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) else null
                uiThread(MeFetchCountHttpError(this, response, err))
            }
        } catch (e: Exception) {
            // runCatching stops a failure while reading the leftover body from escaping this log
            // call; the text is then null.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread(MeFetchCountParseError(this))
        } finally { body?.close() }
    }
}
