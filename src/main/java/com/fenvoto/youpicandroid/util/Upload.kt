/*
 * Helpers for preparing a photo upload: a power-of-two downscale factor, the byte size of a
 * content Uri, an UploadListener wrapper that drives a progress dialog, and EXIF tags read into
 * display strings. uploadProgress is the wrapper Uploader hands to the upload model, and readExif
 * fills the ExifData that ExifModifier then copies into its signals.
 */
package com.fenvoto.youpicandroid.util

import android.app.ProgressDialog
import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import java.io.InputStream
import java.util.Locale

/**
 * Reads only the image bounds, then doubles scale while both halved sides still reach dstSize;
 * 4000x3000 with dstSize 1000 stops at 2, because 3000 / 4 = 750 is under 1000.
 */
fun getBitmapScale(cr: ContentResolver, uri: Uri, dstSize: Int): Int {
  val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
  cr.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, opts) }
  var scale = 1
  while (opts.outWidth / (scale * 2) >= dstSize && opts.outHeight / (scale * 2) >= dstSize) scale *= 2
  return scale
}

/**
 * Takes OpenableColumns.SIZE when the cursor has a non-null first row, otherwise the asset
 * descriptor length, and -1 when neither can be had.
 */
fun ContentResolver.getFileSize(uri: Uri): Long =
  query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null }
    ?: openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L

/**
 * The dialog is null when there is no activity; then progress is still forwarded but nothing is
 * shown. Its max of 100 means progress is read as a percentage.
 */
fun <T> uploadProgress(listener: UploadListener<T>): UploadListener<T> {
  val dialog = App.activity?.let {
    ProgressDialog(it).apply {
      setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
      setMessage(string(R.string.upload_title))
      max = 100
      show()
    }
  }
  return object : UploadListener<T> {
    override fun onComplete(result: T) {
      dialog.tryDismiss()
      listener.onComplete(result)
    }

    override fun onFailure(message: String?) {
      dialog.tryDismiss()
      // A failure without a message falls back to the generic upload-failed string, shown as a
      // long toast.
      toast(message ?: string(R.string.upload_image_fail), true)
      listener.onFailure(message)
    }

    override fun onProgress(progress: Int) {
      dialog?.progress = progress
      listener.onProgress(progress)
    }
  }
}

/**
 * Display-ready strings, with null for any value that is absent.
 */
class ExifData {
  var camera: String? = null
  var lens: String? = null
  var copyright: String? = null
  var taken: String? = null
  var shutterspeed: String? = null
  var focallength: String? = null
  var aperture: String? = null
  var iso: String? = null
}

fun readExif(stream: InputStream?, data: ExifData) {
  // use closes the stream once ExifInterface has read it; a null stream throws here.
  val exif = stream!!.use { ExifInterface(it) }
  // Trimmed tag text, with blank or missing tags turned into null.
  fun tag(name: String) = exif.getAttribute(name)?.trim()?.takeIf { it.isNotEmpty() }
  // Values of 0 or below, or missing, give null; whole numbers lose the decimal and others keep
  // one in US format, so 35.0 gives "35" and 5.6 gives "5.6".
  fun num(name: String) = exif.getAttributeDouble(name, 0.0).takeIf { it > 0 }?.let { if (it % 1 == 0.0) "${it.toLong()}" else "%.1f".format(Locale.US, it) }
  val model = tag(ExifInterface.TAG_MODEL)
  // Make and model are merged without repeating the make: "Canon" with "Canon EOS R" gives "Canon
  // EOS R", "NIKON" with "D750" gives "NIKON D750", and either one alone is used as is.
  data.camera = tag(ExifInterface.TAG_MAKE)?.let { make -> if (model == null) make else if (model.startsWith(make, true)) model else "$make $model" } ?: model
  data.copyright = tag(ExifInterface.TAG_COPYRIGHT)
  data.taken = tag(ExifInterface.TAG_DATETIME_ORIGINAL) ?: tag(ExifInterface.TAG_DATETIME)
  // Times under a second become a fraction, so 0.004 gives "1/250"; longer ones go through num, so
  // 2.0 gives "2".
  data.shutterspeed = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0).takeIf { it > 0 }
    ?.let { if (it < 1) "1/${Math.round(1 / it)}" else num(ExifInterface.TAG_EXPOSURE_TIME) }
  // Units are added only when num yields a value, for example "35mm" and "f/2.8".
  data.focallength = num(ExifInterface.TAG_FOCAL_LENGTH)?.let { "${it}mm" }
  data.aperture = num(ExifInterface.TAG_F_NUMBER)?.let { "f/$it" }
  data.iso = tag(ExifInterface.TAG_ISO_SPEED_RATINGS)
}
