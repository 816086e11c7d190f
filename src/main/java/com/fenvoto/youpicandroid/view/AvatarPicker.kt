/*
 * Lets the user pick an image from the gallery, decodes a downsampled copy for display, and
 * uploads the full stream as the avatar. pick first builds a result callback through
 * activity.resultCallback. It then launches an ACTION_PICK intent for any image type with that
 * callback. When the result arrives, the callback decodes and uploads the image, and on completion
 * it hands the bitmap and the returned ImageUrl to setAvatar.
 */
package com.fenvoto.youpicandroid.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.AppActivity
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageUrl
import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.getBitmapScale
import com.fenvoto.youpicandroid.util.getFileSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uploadProgress

/**
 * Implementing () -> Unit lets an instance be passed wherever a no-argument callback is expected.
 * activity and setAvatar must be assigned before the first call, or the lateinit access throws.
 */
class AvatarPicker : () -> Unit {
    lateinit var activity: AppActivity
    lateinit var setAvatar: (Bitmap, ImageUrl) -> Unit

    override fun invoke() = pick()

    fun pick() {
        val callback = activity.resultCallback { code, intent ->
            if (code == Activity.RESULT_OK && null != intent) {
                try {
                    val resolver = App.context.contentResolver
                    val uri = intent.data!!
                    val dstSize = 200

                    var inSampleSize = getBitmapScale(resolver, uri, dstSize)
                    val opts = BitmapFactory.Options()
                    opts.inSampleSize = inSampleSize
                    opts.inScaled = false
                    // Decoding consumes this stream, so the upload below opens a second one from
                    // the same uri.
                    val bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, opts)
                    val len = App.context.contentResolver.getFileSize(uri)

                    App.model.upload.avatar(resolver.openInputStream(uri)!!, len, uploadProgress(object : UploadListener<ImageUrl> {
                        override fun onComplete(res: ImageUrl) {
                            // If decoding returned null, the failure toast is shown even though
                            // the upload itself completed.
                            bitmap?.let { setAvatar(it, res) } ?: string(R.string.upload_image_fail).toast()
                        }
                    }))
                } catch(e: Exception) {
                    string(R.string.upload_image_fail).toast()
                }
            }
        }

        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        activity.startActivityForResult(intent, callback)
    }
}
