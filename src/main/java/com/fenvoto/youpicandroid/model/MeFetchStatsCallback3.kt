/*
 * Converts a JSON object reply into a list of seven values, one per calendar day across the last
 * week, and publishes the list through the stats signal on the UI thread. Whoever sets up the
 * callback must fill in every lateinit field first. map does the per-day extraction, while model
 * supplies the weekday names. Every outcome closes the body in finally.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.google.gson.JsonObject
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.util.Calendar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeFetchStatsCallback3<T> : Callback {
    internal lateinit var map: (response: JsonObject, date: String, weekDay: String) -> T
    internal lateinit var path: String
    internal lateinit var stats: Signal<List<T>>
    internal lateinit var model: MeModel
    internal lateinit var client: Client

    override fun onFailure(call: Call, e: IOException) {
        uiThread { val error: Throwable = e }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                // The stream is read here on the network thread, before finally closes the body,
                // and the UI block only uses the decoded object.
                val views = client.gson.fromJson(body.byteStream().reader(), JsonObject::class.java)
                uiThread {
                    if (views == null) {
                        val error: Throwable = Exception("decode error")
                    } else {
                        views?.let {
                            try {
                                val cal = Calendar.getInstance()
                                val weekStart = System.currentTimeMillis() - 6 * MeModel.oneDay
                                stats.update((0..6).map {
                                    // One Calendar is reused: each step sets its time, and
                                    // formatDate and DAY_OF_WEEK then read that same day, so it =
                                    // 0 gives six days before now.
                                    cal.timeInMillis = weekStart + it * MeModel.oneDay
                                    val weekDay = model.weekDays[(cal.get(Calendar.DAY_OF_WEEK) + 6) % 7]
                                    map(views, MeModel.formatDate(cal), weekDay)
                                })
                            } catch (e: Exception) {
                                Log.e("FenvoTo", "Failed to parse $path response $e")
                            }
                        }
                    }
                }
            } else {
                // A null body yields a null err, so the HTTP error message falls back to an empty
                // string.
                val err = if (body != null) client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) else null
                uiThread { val error: Throwable = HttpException(response.code(), err?.error ?: "") }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { val error: Throwable = Exception("parse_error") }
        } finally { body?.close() }
    }
}
