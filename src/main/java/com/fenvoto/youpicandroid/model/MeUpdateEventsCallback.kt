/*
 * Handles the events request by decoding a successful body into an EventsResponse on the callback
 * thread, then applying it to the model on the ui thread. Non-success responses have their body
 * decoded as BackendError, and exceptions while reading are logged; the body is closed in finally
 * in every branch.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeUpdateEventsCallback(private val client: Client, private val model: MeModel) : Callback {
    override fun onFailure(call: Call, e: IOException) = uiThread { }
    override fun onResponse(call: Call, response: Response) {
        var body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val responseJson: EventsResponse? =
                    client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), EventsResponse::class.java)
                uiThread {
                    if (responseJson == null)
                        Exception("decode error")
                    else responseJson?.let { eventsResponse: EventsResponse ->
                        this.model.model.resource.onReceive(eventsResponse.getResponse())
                        this.model.eventsCache.update(eventsResponse)
                    }
                }
            } else {
                // Only a non-null error body is decoded; if that decoding throws, the catch below
                // logs it with whatever body text can still be read.
                val errorJson: BackendError? =
                    if (body != null) client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), BackendError::class.java) else null
                uiThread {
                    HttpException(
                        code = response.code(),
                        error = errorJson?.error ?: ""
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { Exception("parse_error") }
        } finally { body?.close() }
    }
}
