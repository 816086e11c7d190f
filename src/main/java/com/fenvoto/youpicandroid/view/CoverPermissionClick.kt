/*
 * Click handler that asks for storage read permission and passes a RequestPickAction built from
 * the current activity and itself, so the picker flow can reach the cover, avatar, modifier and
 * user data held here.
 */
package com.fenvoto.youpicandroid.view

import android.view.View
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.requestPermission

class CoverPermissionClick(
		internal val layout: LinearLayout,
		internal val avatar: UserAvatar,
		internal val height: Int,
		internal val cover: Signal<ImageResponse>,
		internal val modifier: UserModifier,
		internal val user: UserResponse
) : View.OnClickListener {
	override fun onClick(v: View) {
		// Does nothing when no activity is attached.
		App.activity?.let { requestPermission("android.permission.READ_EXTERNAL_STORAGE", RequestPickAction(it, this)) }
	}
}
