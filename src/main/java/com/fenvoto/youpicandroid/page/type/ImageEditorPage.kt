/*
 * Edits one image's metadata and EXIF fields and posts the edited record to the backend. withId
 * shows a spinner until the image resource signal has a value. On the first delivery it replaces
 * the content with a dialog bar and a scrollable editor, both bound to the same meta and EXIF
 * modifiers. Save calls apply, which builds the updated image, sends it as JSON through OkHttp and
 * pops the page without waiting for the reply. The callback then refreshes the cached image signal
 * and shows a toast on the UI thread.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.HttpException
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.backendUrl
import com.fenvoto.youpicandroid.model.backendVersion
import com.fenvoto.youpicandroid.model.versionHeader
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.progress
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ExifModifier
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.MetaModifier
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.exifModifier
import com.fenvoto.youpicandroid.view.generateTags
import com.fenvoto.youpicandroid.view.imageEditor
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.metaModifier
import java.io.IOException
import java.io.InputStreamReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

object ImageEditorPage : Page.Type() {
	fun withId(id:Long):Page {
		// -1 means no active subscription; if the callback runs before subscribeWeak returns, the
		// value is still -1 and the unsubscribe below is skipped.
		var subscription = -1
		// Load image.
		val signal = App.model.resource.image(id)
		val layout = LinearLayout(App.context)
		layout.orientation = LinearLayout.VERTICAL
		layout.setBackgroundColor(Color.WHITE)
		
		// Add progress until image is loaded.
		if (!signal.has()) {
			val progressContainer = FrameLayout(App.context)
			layout.v(progressContainer, linearLayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
					dp(0.0f), dp(0.0f), dp(0.0f), dp(0.0f)))
			progressContainer.v(progress(), dp(48.0f), dp(48.0f), Gravity.CENTER)
		}
		
		// Build page content once loaded.
		subscription = signal.subscribeWeak(layout) {
			layout, image ->
			if (subscription >= 0) {
				signal.unsubscribe(subscription)
				subscription = -1
			}
			// Clears the spinner container added while loading.
			layout.removeAllViews()
			
			// Get image and metadata, create metadata modifiers.
			val metaModifier = metaModifier(image)
			// These modifier instances are shared by the editor view and the save action, so apply
			// reads the values the user has entered.
			val exifModifier = exifModifier(image)
			
			// Add dialog bar and scroll view containing image editor and fields.
			layout.v(dialogBar(
					string(R.string.edit_photo_title),
					string(R.string.cancel), string(R.string.save),
					{ popPage() }, { apply(image, metaModifier, exifModifier) }))
			val editorScrollView = ScrollView()
			layout.v(editorScrollView, linearLayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
					dp(0.0f), dp(0.0f), dp(0.0f), dp(0.0f)))
			
			// Add image view to scroll view.
			val imageView = ImageView(ImageSize.medium)
			imageView.update(image)
			editorScrollView.v(imageEditor(imageView, metaModifier, exifModifier))
		}
		// Only the id is stored; build reads it back and reloads the image through withId.
		return object : Page(this@ImageEditorPage, layout) {
			override fun store(parcel:Parcel) {
				parcel.writeLong(id)
			}
		}
	}
	
	override fun build(parcel:Parcel):Page = withId(parcel.readLong())
	
	fun apply(image:ImageResponse, meta:MetaModifier, exif:ExifModifier) {
		val contentResource = App.model.resource
		val id = image.id
		// copy keeps every field not listed; the category index from the editor is mapped to its
		// id, and the tag text is turned into tags by generateTags.
		val newImage = image.copy(
				title = meta.title.value,
				description = meta.description.value,
				tags = generateTags(meta.tags.value),
				nsfw = meta.nsfw.value,
				categoryId = Categories.byIndex(meta.category.value).id,
				location = meta.location.get(),
				exifCamera = exif.camera.value,
				exifLens = exif.lens.value,
				exifCopyright = exif.copyright.value,
				exifTaken = exif.taken.value,
				exifExposure = exif.shutterspeed.value,
				exifFocal = exif.focallength.value,
				exifAperture = exif.aperture.value,
				exifIso = exif.iso.value)
		val client = contentResource.model.client
		// Session id and token go in the query; with no current session both values are null.
		val request = Request.Builder()
				.url("$backendUrl/image/$id/edit" + client.createQuery(
						"context_id" to client.model.auth.currentSession?.id,
						"session_token" to client.model.auth.currentSession?.token))
				.addHeader(versionHeader, backendVersion)
		request.post(client.jsonBody("info" to newImage))
		// The call runs asynchronously and its callbacks do not run on the UI thread, which is why
		// finish posts its work through uiThread.
		client.http.newCall(request.build()).enqueue(object : Callback {
			// Updates the cached image and notifies the user of the result on the UI thread.
			fun finish(error:Throwable?) {
				uiThread {
					if (error == null) {
						// Notify resources.
						val imageSignal = contentResource.imageCache[id]
						// Only a signal already held in the cache for this id is updated; no new
						// cache entry is created.
						if (imageSignal != null) {
							if (newImage != null) {
								imageSignal.update(newImage)
							}
						}
						
						// Notify user of success.
						toast("Changes saved")
					} else {
						// Notify user of failure.
						toast("Could not save changes")
					}
				}
			}
			
			override fun onFailure(call:Call, e:IOException) {
				finish(e)
			}
			
			override fun onResponse(call:Call, response:Response) {
				val body = response.body()
				try {
					if (response.isSuccessful && body != null) {
						// A success body is decoded as Unit, and a null decode result is reported
						// as a decode error.
						val value = client.gson.fromJson(InputStreamReader(body.byteStream(), Charsets.UTF_8), Unit::class.java)
						finish(if (value == null) Exception("decode error") else null)
					} else {
						// On a failed status the body, if any, is parsed as BackendError; its
						// error text, or an empty string, goes into HttpException with the status
						// code.
						val backendError = body?.let {
							client.gson.fromJson(InputStreamReader(it.byteStream(), Charsets.UTF_8), BackendError::class.java)
						}
						finish(HttpException(response.code(), backendError?.error ?: ""))
					}
				} catch (e:Exception) {
					// runCatching keeps a failure while reading the remaining body from masking
					// the original exception in the log.
					Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
					finish(Exception("parse_error"))
				} finally { body?.close() }
			}
		})
		
		// The page closes right after the request is queued, so the toast reports the outcome
		// after the user has left the editor.
		popPage()
	}
}
