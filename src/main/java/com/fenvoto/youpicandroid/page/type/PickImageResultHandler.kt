/*
 * Handles the image picker's result by pushing an upload page for the chosen image.
 */
package com.fenvoto.youpicandroid.page.type

import android.app.Activity
import android.content.Intent

import com.fenvoto.youpicandroid.page.pushPage

internal object PickImageResultHandler : (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
        // Cancelled picks and null intents are ignored, and a returned intent must carry a URI
        // because data!! throws otherwise.
        if (resultCode == Activity.RESULT_OK && data != null) {
            pushPage(UploadPage.withUri(data.data!!))
        }
    }
}
