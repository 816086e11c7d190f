/*
 * A started service that rebuilds an UploadInfo from intent extras, opens the photo Uri and hands
 * the stream and its size to the upload model with a progress-dialog listener. Each start stops
 * itself by its own startId once the upload completes or fails, and read failures are reported,
 * toasted and stopped at once.
 */
package com.fenvoto.youpicandroid.util

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.model.UploadInfo

// Uploads the photo UploadPage hands over in its intent extras
class Uploader : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Without an intent there is nothing to upload.
    intent ?: return START_NOT_STICKY
    // Extra keys are "loc" plus each part, such as "locCity", read in the order the Location
    // constructor takes them.
    val loc = listOf("CountryCode", "Country", "Region", "City", "Street", "Place").map { intent.getStringExtra("loc$it") }
    val info = UploadInfo(
      intent.getStringExtra("title") ?: "",
      intent.getStringExtra("description") ?: "",
      intent.getIntExtra("categoryId", 0),
      intent.getBooleanExtra("nsfw", false),
      intent.getStringArrayListExtra("tags") ?: listOf<String>(),
      if (loc.any { it != null }) Location(loc[0], loc[1], loc[2], loc[3], loc[4], loc[5]) else null,
      intent.getStringExtra("exifAperture") ?: "",
      intent.getStringExtra("exifCamera") ?: "",
      intent.getStringExtra("exifCopyright") ?: "",
      intent.getStringExtra("exifIso") ?: "",
      intent.getStringExtra("exifTaken") ?: "",
      intent.getStringExtra("exifLens") ?: "",
      intent.getStringExtra("exifExposure") ?: "",
      intent.getStringExtra("exifFocal") ?: ""
    )
    // A missing uri extra or a stream that cannot be opened throws inside this block and goes to
    // the catch.
    try {
      val uri = intent.getParcelableExtra<Uri>("uri")!!
      App.model.upload.image(contentResolver.openInputStream(uri)!!, contentResolver.getFileSize(uri), info, uploadProgress(object : UploadListener<ImageResponse> {
        // stopSelf(startId) stops the service only if no newer start has arrived, so a later
        // upload keeps it running.
        override fun onComplete(result: ImageResponse) = stopSelf(startId)
        override fun onFailure(message: String?) = stopSelf(startId)
      }))
    } catch (e: Exception) {
      App.model.upload.reportError("Failed photo read: $e")
      string(R.string.upload_image_fail).toast()
      stopSelf(startId)
    }
    // The service is not restarted after being killed, so an interrupted upload is not retried.
    return START_NOT_STICKY
  }
}
