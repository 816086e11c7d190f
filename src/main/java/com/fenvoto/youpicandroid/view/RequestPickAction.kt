/*
 * Registers an AvatarResultHandler to get a request code, then launches the image picker with that
 * code, so the pick result reaches that handler.
 */
package com.fenvoto.youpicandroid.view

import android.content.Intent
import com.fenvoto.youpicandroid.AppActivity

class RequestPickAction(internal val activity: AppActivity, internal val click: CoverPermissionClick) : () -> Unit {
	override fun invoke() {
		val requestCode = activity.resultCallback(AvatarResultHandler(this))
		activity.startActivityForResult(
				Intent(Intent.ACTION_PICK).apply { type = "image/*" },
				requestCode)
	}
}
