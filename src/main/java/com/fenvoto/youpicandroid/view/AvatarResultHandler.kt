/*
 * Handles the result of an image pick for the profile editor, updating the views reachable through
 * picker.click. The picked uri is read twice. The first read decodes a bitmap downsampled by the
 * factor getBitmapScale returns for a 200 target. The second read is the stream handed to
 * App.model.upload.avatar together with the file size. Any exception thrown along the way,
 * including a null data uri hitting the non-null assertion, ends in the failure toast.
 */
package com.fenvoto.youpicandroid.view

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageUrl
import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.getBitmapScale
import com.fenvoto.youpicandroid.util.getFileSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.uploadProgress

// Uploads the picked image as the new avatar and shows it as a round placeholder
class AvatarResultHandler(val picker: RequestPickAction) : (Int, Intent?) -> Unit {
    override fun invoke(code: Int, intent: Intent?) {
        // A cancelled pick, or a result without an intent, is ignored and no message is shown.
        if (code == Activity.RESULT_OK && null != intent) {
            try {
                val resolver = App.context.contentResolver
                val uri = intent.data!!
                val dstSize = 200

                var inSampleSize = getBitmapScale(resolver, uri, dstSize)
                val opts = BitmapFactory.Options()
                opts.inSampleSize = inSampleSize
                // inScaled false keeps the decoder from rescaling for screen density, so only
                // inSampleSize shrinks the image.
                opts.inScaled = false
                val bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, opts)
                val len = App.context.contentResolver.getFileSize(uri)

                App.model.upload.avatar(resolver.openInputStream(uri)!!, len, uploadProgress(object : UploadListener<ImageUrl> {
                    override fun onComplete(res: ImageUrl) {
                        // The hierarchy is rebuilt only after the upload completes, so the new
                        // picture appears together with the modifier change on the next line.
                        picker.click.avatar.hierarchy = GenericDraweeHierarchyBuilder(picker.click.layout.context.resources)
                                .setFadeDuration(500)
                                .setPlaceholderImage(BitmapDrawable(picker.click.layout.context.resources, bitmap))
                                .setRoundingParams(RoundingParams.asCircle())
                                .build()
                        picker.click.modifier.avatar.update(res)
                    }
                }))
            } catch(e: Exception) {
                string(R.string.upload_image_fail).toast()
            }
        }
    }
}
