/*
 * Opens a dialog listing the user's images in a masonry flow. Tapping an image writes its id to
 * the modifier's cover and closes the dialog. Each tile loads its image by chaining its id signal
 * through CoverImageLoader.
 */
package com.fenvoto.youpicandroid.view

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.defaultDialogWidth
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.list.flowRenderer
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout

class CoverSelectClick(
		internal val height: Int,
		internal val cover: Signal<ImageResponse>,
		internal val modifier: UserModifier,
		internal val user: UserResponse
) : View.OnClickListener {
	override fun onClick(view: View) {
		val title = string(R.string.edit_select_cover)
		App.activity?.also { a ->
			val dialog = Dialog(a)
			// Must come before setContentView, which Android requires for window features.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
			val flow = flowView(App.model.user.images(user.id),
					flowRenderer(ElementType.Image to { _: Flow, id: Signal<Long> ->
						ImageView(size = ImageSize.medium, onClick = { modifier.cover.update(this.id); tryDismiss(dialog) }).apply {
							subscribeTo(id.then(CoverImageLoader))
						}
					}),
					MasonryLayout(heightModifier = 0.9f)
			).apply { minimumWidth = dp(defaultDialogWidth) }
			// With no title string the flow alone is the content. Otherwise a white vertical
			// column puts a title bar with a close button above the flow, and both are held to the
			// default dialog width.
			dialog.setContentView(
					if (title != null) LinearLayout(App.context).apply {
						orientation = LinearLayout.VERTICAL
						minimumWidth = dp(defaultDialogWidth)
						setBackgroundColor(Color.WHITE)
						v(backTitleBar(Signal(title), { tryDismiss(dialog) }, Icons.close, elevated = false))
						v(flow)
					}
					else flow
			)
			dialog.show()
		}
	}
}
