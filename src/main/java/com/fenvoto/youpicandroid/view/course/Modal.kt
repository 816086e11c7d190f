/*
 * Renders a chapter element either inline as a white scrolling page or inside a dialog.
 * modalDialog takes the content of the "title" child and puts it in a back title bar with a close
 * icon. It then renders the element through its component into the dialog's vertical layout.
 * renderModal draws each non-title child into a padded column inside a scroll view, so a title
 * child is left out of that body.
 */
package com.fenvoto.youpicandroid.view.course

import android.app.Dialog
import android.graphics.Color
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.defaultDialogWidth
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.ScrollView

fun renderModal(view: ViewGroup, element: Element, context: ChapterContext) {
	view.setBackgroundColor(Color.WHITE)
	val scrollView = ScrollView()
	view.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

	val vBox = VBox(16f, 16f)
	scrollView.addView(vBox)
	for (child in element.children) {
		if (child.name != "title") {
			// Render all other elements
			child.component.render(vBox, child, context)
		}
	}
}

fun modalDialog(element: Element, context: ChapterContext) {
	// Get the title before render
	val title = element.children.find { it.name == "title" }?.content ?: ""

	// This needs a live activity, and a null App.activity throws here.
	val dialog = Dialog(App.activity!!).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
	val vBox = LinearLayout(App.context).apply {
		orientation = LinearLayout.VERTICAL
		minimumWidth = dp(defaultDialogWidth)
	}

	// Add back title bar with title
	vBox.addView(backTitleBar(Signal(title), { dialog.tryDismiss() }, Icons.close))

	element.component.render(vBox, element, context)

	dialog.setContentView(vBox)

	dialog.show()
}
