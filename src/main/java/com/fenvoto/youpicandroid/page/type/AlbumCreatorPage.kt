/*
 * Builds the album-creation page: a dialog bar, a name field bound to a string signal, and a
 * masonry grid of the current user's images rendered with selector nodes. The selection set and
 * name signal are local to each open() call, so they are shared only by that page's views and
 * callbacks. Cancel only pops the page; save pops it first and then passes the current name and
 * selection to the album model.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout

object AlbumCreatorPage:
        Page.Type() {

	fun open(): Page {

		// Current user
		val uid = App.model.auth.currentSession?.id ?: 0L

		// Selection & image options
		val selection = HashSet<Long>()
		val nameSignal = Signal("")
		// The renderer receives this same set instance, which the save callback later reads when
		// creating the album.
		val opts = selectorRenderer(selection, true)

		// Layout
		val layout = LinearLayout(App.context)
		layout.orientation = LinearLayout.VERTICAL
		layout.setBackgroundColor(Color.WHITE)

		// Bar
		layout.v(dialogBar(
			string(R.string.album_create),
			string(R.string.cancel),
			string(R.string.save),
			{ popPage() },
			{

				// Pop page
				popPage()

				// Save
				App.model.album.create(nameSignal.value, selection)
			}
		))

		// Attributes
		val attrs = VBox(2f, 16f, alignLeft)
		layout.addView(attrs, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(0f), dp(0f)))

		// Name caption
		attrs.v(TextView(App.context).also {
			it.setText(R.string.album_name)
		})

		// Name field
		attrs.addView(editText(nameSignal).also {
			// The hint is display-only: the signal starts as "", so saving with an untouched field
			// passes an empty name, not this text.
			it.hint = "Untitled Album"
			it.setSingleLine()
		}, -1, -2)

		// Add images caption
		layout.addView(TextView(App.context).also {
			it.setText(R.string.album_add)
			it.gravity = Gravity.CENTER
			it.setTextColor(Color.GRAY)
		}, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(8f), dp(8f)))

		// Render user's images
		layout.addView(flowView(App.model.user.images(uid), opts, MasonryLayout()).also {
			it.setBackgroundColor(baseBackground)
		})

		return Page(this, layout)
	}

	/**
	 * The parcel is not read, so a restored page starts again with an empty name and an empty
	 * selection.
	 */
	override fun build(parcel: Parcel): Page {
		return open()
	}
}
