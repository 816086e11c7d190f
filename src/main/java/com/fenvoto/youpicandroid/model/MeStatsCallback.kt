/*
 * Turns a stats response, which is a JSON object keyed by formatted date, into seven StatEntry
 * rows for the last seven days and publishes them through signal. The body is decoded on OkHttp's
 * callback thread and closed in finally, so the ui-thread block works only on the parsed tree.
 * Error bodies are decoded as BackendError, and reading failures are logged.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.google.gson.JsonObject
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.util.Calendar
import kotlin.text.Charsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeStatsCallback(
    private val client: Client,
    private val model: MeModel,
    private val signal: Signal<List<StatEntry>>,
    private val path: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) = uiThread { }
    override fun onResponse(call: Call, response: Response) {
        var body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val responseJson: JsonObject? =
                    client.gson.fromJson(body.byteStream().reader(Charsets.UTF_8), JsonObject::class.java)
                uiThread {
                    if (responseJson == null)
                        Exception("decode error")
                    else responseJson?.let { value: JsonObject ->
                        try {
                            val cal = Calendar.getInstance()
                            // Starts six MeModel.oneDay steps before now, so day 0..6 below runs
                            // oldest first and day 6 lands exactly on now.
                            val firstDay: Long = System.currentTimeMillis() - MeModel.oneDay*6
                            var items= (0..6).map { day ->
                                cal.timeInMillis = firstDay + day* MeModel.oneDay
                                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
                                // this gives 0..6 with Sunday at 0; a Monday picks
                                // model.weekDays[1].
                                val dayOfWeek: Int = cal.get(Calendar.DAY_OF_WEEK) - 1
                                val name: String = model.weekDays[if (dayOfWeek < 0) 7 - dayOfWeek else dayOfWeek]
                                val date: String = MeModel.formatDate(cal)
                                // A date absent from the response gives null here and falls back
                                // to an all-zero StatEntry, so a built list has seven entries.
                                val item: JsonObject? = value.getAsJsonObject(date)
                                item?.let {
                                    StatEntry(
                                        name,
                                        it.get("favs").asInt,
                                        it.get("repics").asInt,
                                        it.get("views").asInt
                                    )
                                } ?: StatEntry(name, 0, 0, 0)
                            }
                            this.signal.update(items)
                        } catch (e: Exception) {
                            // A listed day without favs, repics or views, or one that is not an
                            // object, throws inside the map, so signal receives no partial list.
                            Log.e("FenvoTo", "Failed to parse $path response $e")
                        }
                    }
                }
            } else {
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
            // body.string() can fail after the stream was partly consumed; runCatching then logs
            // null instead of throwing again.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread { Exception("parse_error") }
        } finally { body?.close() }
    }
}
