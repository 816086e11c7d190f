/*
 * Handles the reply to a chapter-finish request and publishes the result on the UI thread. Every
 * path replaces the cached chapter signal's value, if one exists, with a copy whose lastPage and
 * unlockedPage are 0 and whose finished date is now. Only the XP signal differs: it gets the
 * parsed number on success and 0 for a network failure, an unsuccessful or bodyless response, a
 * null result or a parse exception.
 */
package com.fenvoto.youpicandroid.view.course

import android.util.Log
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.Client
import com.fenvoto.youpicandroid.model.ResourceModel
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import java.io.InputStreamReader
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FinishChapterCallback(private val client: Client,
									private val model: ResourceModel,
									private val id: Long,
									private val xp: Signal<Int>) : Callback {
	override fun onFailure(call: Call, e: IOException) {
		uiThread {
			xp.update(0)
			model.chapterCache[id]?.let { signal ->
				signal.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { signal.update(it) }
			}
		}
	}

	override fun onResponse(call: Call, response: Response) {
		val body = response.body()
		try {
			if (!response.isSuccessful || body == null) {
				// Parsed only to detect a malformed error body
				val error = body?.let {
					client.gson.fromJson(it.byteStream().reader(), BackendError::class.java)
				}
				uiThread {
					xp.update(0)
					model.chapterCache[id]?.let { signal ->
						signal.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { signal.update(it) }
					}
				}
			} else {
				// The body is read as a boxed Integer so that a JSON null gives null instead of
				// throwing. For example, a body of 25 awards 25 XP.
				val xpReceived = client.gson.fromJson(body.byteStream()
						.reader(), Int::class.javaObjectType)
				uiThread {
					if (xpReceived == null) {
						xp.update(0)
						model.chapterCache[id]?.let { signal ->
							signal.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { signal.update(it) }
						}
					} else {
						xp.update(xpReceived)
						model.chapterCache[id]?.let { signal ->
							signal.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { signal.update(it) }
						}
					}
				}
			}
		} catch (e: Exception) {
			// body.string() is wrapped in runCatching because the stream may already be partly
			// consumed. The finally block closes the body on every path.
			Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
			uiThread {
				xp.update(0)
				model.chapterCache[id]?.let { signal ->
					signal.get()?.copy(lastPage = 0, unlockedPage = 0, finished = Date())?.let { signal.update(it) }
				}
			}
		} finally { body?.close() }
	}
}
