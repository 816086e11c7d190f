/*
 * Builds the page for uploading one image given by a content Uri: a dialog bar sits above a
 * scrolling editor, and a background task loads a downsampled preview and the photo's EXIF values
 * into it. The `meta` and `exif` modifiers are shared by the editor view and `makeIntent`, so
 * whatever the user has entered when they press upload goes into the intent sent to the `Uploader`
 * service. The page stores only the Uri, so a page rebuilt from a parcel gets fresh modifiers and
 * reloads the image and EXIF.
 */
package com.fenvoto.youpicandroid.page.type

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.uploadImagePreviewHeight
import com.fenvoto.youpicandroid.util.ExifData
import com.fenvoto.youpicandroid.util.Uploader
import com.fenvoto.youpicandroid.util.asyncTask
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.getBitmapScale
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.readExif
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uiThread
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ExifModifier
import com.fenvoto.youpicandroid.view.MetaModifier
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.generateTags
import com.fenvoto.youpicandroid.view.imageEditor
import com.fenvoto.youpicandroid.view.list.ScrollView

object UploadPage : Page.Type() {

  /**
   * Must mirror `store` below, which writes only the Uri, so the read order and type have to match
   * it.
   */
  override fun build(parcel: Parcel): Page = withUri(parcel.readParcelable<Parcelable>(null) as Uri)

  fun withUri(uri: Uri): Page {
    val container = LinearLayout(App.context).apply {
      orientation = LinearLayout.VERTICAL

      setBackgroundColor(Color.WHITE)
    }

    val meta = MetaModifier()
    val exif = ExifModifier()

    val session = App.model.auth.currentSession
    val user = session
      ?.let { App.model.resource.userCache[it.id] }
      ?.let { it.get() }

    // The signed-in user's location prefills the location field. With no session, no cache entry,
    // or a null result from `get()`, the field keeps whatever `MetaModifier` starts with.
    user
      ?.let { it.location.let { meta.location.update(it) } }

    val preview = ImageView(App.context)
    preview.layoutParams = layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(uploadImagePreviewHeight))

    // loading image scaled down by a factor computed from the bitmap size
    asyncTask {
      val cr = App.context.contentResolver
      try {
        // The scale becomes `inSampleSize`, so the decoder reads roughly one pixel in `scale`
        // along each side. `inScaled = false` stops a further density-based resize.
        val scale = getBitmapScale(cr, uri, 200)
        val load = BitmapFactory.Options().apply {
          inSampleSize = scale
          inScaled = false
        }

        val bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, load)

        uiThread {
          // set image preview
          preview.setImageBitmap(bitmap)
        }

      }
      catch (ex: Exception) {
        // A failed preview reports the error, tells the user and leaves the page. The EXIF block
        // below is a separate try, so it still runs after this failure.
        uiThread {
          // report the error
          App.model.upload.reportError("Failed photo read: $ex")

          toast("The photo could not be opened")

          // if the image can't be opened, go back to previous page
          popPage()
        }
      }

      // reading Exif data
      try {
        // EXIF is read from a second, freshly opened stream, because the stream used for the
        // bitmap has already been consumed.
        val data = ExifData()
        val stream = cr.openInputStream(uri)
        readExif(stream, data)

        uiThread {
          // fill in view with Exif data
          exif.update(data)
        }
      }
      catch (ex: Exception) {
        uiThread {
          toast("The EXIF-data for this photo could not be read")
        }
      }
    }

    // Upload starts the service and then pops the page, so the page closes even when
    // `App.activity` is null and no service is started.
    container.v(dialogBar(
      string(R.string.upload_title),
      left = string(R.string.cancel),
      right = string(R.string.action_upload),
      leftClick = { popPage() },
      rightClick = {
        App.activity?.startService(makeIntent(uri, meta, exif))
        popPage()
      }
    ))

    val scroll = ScrollView()
    container.addView(scroll, linearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
      dp(0f), dp(0f), dp(0f), dp(0f)))
    scroll.v(imageEditor(preview, meta, exif))

    // Only the Uri is persisted, so title, tags and other edits are not kept across a rebuild.
    return object : Page(UploadPage, container) {
      override fun store(parcel: Parcel) {
        parcel.writeParcelable(uri, 0)
      }
    }
  }

  /**
   * Each field value is cast to the type its extra needs, so a modifier holding a different type
   * makes this throw before the intent is sent. The category is sent as the id of the entry at the
   * selected index.
   */
  fun makeIntent(uri: Uri, meta: MetaModifier, exif: ExifModifier) =
    Intent(App.context, Uploader::class.java).also {
      it.putExtra("uri", uri as Parcelable)

      it.putExtra("title", meta.title.value as String)
      it.putExtra("description", meta.description.value as String)
      it.putExtra("categoryId", Categories.byIndex(meta.category.value as Int).id)
      it.putExtra("nsfw", meta.nsfw.value as Boolean)

      // The tag list goes through `generateTags` and is copied into an `ArrayList`, the type
      // `putStringArrayListExtra` accepts.
      it.putStringArrayListExtra("tags", generateTags(meta.tags.value as List<String>).toCollection(ArrayList<String>()))

      // Only the location parts that are non-null become extras, so the receiver has to treat a
      // missing `loc*` key as an absent part. With no location at all, none of these keys are
      // present.
      meta.location.get()?.also { loc ->
        loc.countryCode?.let { s -> it.putExtra("locCountryCode", s) }
        loc.country?.let { s -> it.putExtra("locCountry", s) }
        loc.region?.let { s -> it.putExtra("locRegion", s) }
        loc.city?.let { s -> it.putExtra("locCity", s) }
        loc.street?.let { s -> it.putExtra("locStreet", s) }
        loc.place?.let { s -> it.putExtra("locPlace", s) }
      }

      it.putExtra("exifAperture", exif.aperture.value as String)
      it.putExtra("exifCamera", exif.camera.value as String)
      it.putExtra("exifCopyright", exif.copyright.value as String)
      it.putExtra("exifIso", exif.iso.value as String)
      it.putExtra("exifTaken", exif.taken.value as String)
      it.putExtra("exifLens", exif.lens.value as String)
      it.putExtra("exifExposure", exif.shutterspeed.value as String)
      it.putExtra("exifFocal", exif.focallength.value as String)
    }
}
