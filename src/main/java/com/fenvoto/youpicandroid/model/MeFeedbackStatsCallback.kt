/*
 * Turns a JSON object of per-day feedback counts into seven FeedbackEntry values, from six days
 * ago up to today, and pushes them into the stats signal on the UI thread. Each day is looked up
 * by its formatted date key. A missing key gives an all-zero entry. Network failures, error
 * replies and decode failures leave stats unchanged.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.google.gson.JsonObject
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import okhttp3.Call
import okhttp3.Callback

class MeFeedbackStatsCallback(
        private val client: Client,
        private val model: MeModel,
        private val stats: Signal<List<FeedbackEntry>>,
        private val path: String
) : Callback {
    override fun onFailure(call: Call, e: IOException?) {
        uiThread {
        }
    }

    override fun onResponse(call: Call, response: okhttp3.Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val value = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), JsonObject::class.java)
                uiThread {
                    if (value == null) {
                        Exception("decode error")
                    } else {
                        try {
                            val calendar = Calendar.getInstance()
                            // With i running from 0 to 6, i = 0 is exactly six days before now and
                            // i = 6 is the current moment, so the list is ordered oldest first.
                            val weekStart = System.currentTimeMillis() - 6 * MeModel.oneDay
                            stats.update((0..6).map { i ->
                                calendar.timeInMillis = weekStart + i * MeModel.oneDay
                                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting
                                // one gives indices 0 to 6 into weekDays, with Sunday at 0.
                                val day = model.weekDays[(calendar[Calendar.DAY_OF_WEEK] - 1).let { if (it < 0) 7 - it else it }]
                                val date = MeModel.formatDate(calendar)
                                // Each date maps to an array whose first four elements are read as
                                // ints, in order. A value that is not an array, or is shorter than
                                // four, throws and lands in the catch below.
                                value.getAsJsonArray(date)?.let { entry ->
                                    FeedbackEntry(
                                            day,
                                            entry[0].asInt,
                                            entry[1].asInt,
                                            entry[2].asInt,
                                            entry[3].asInt
                                    )
                                } ?: FeedbackEntry(day, 0, 0, 0, 0)
                            })
                        } catch (e: Exception) {
                            // Because the list is built completely before update is called, an
                            // exception partway through leaves stats untouched.
                            Log.e("FenvoTo", "Failed to parse $path response $e")
                        }
                    }
                }
            } else {
                val error = if (body != null) {
                    client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), BackendError::class.java)
                } else {
                    null
                }
                uiThread {
                    HttpException(response.code(), error?.error ?: "")
                }
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                Exception("parse_error")
            }
        } finally { body?.close() }
    }
}
